/*
 * Third guide page: startAnimation starts four view animations together, each reporting to this
 * fragment, and the listener from the base class is told on the third end callback. The views are
 * found in onCreateView, so that must run before startAnimation.
 */
package com.caldanor.dangzheng.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.caldanor.dangzheng.R;

public class AnimationFragment3 extends AnimationFragment implements
		Animation.AnimationListener {

	private ImageView anim_c1;
	private ImageView anim_c2;
	private ImageView anim_c3;
	private ImageView anim_c4;

	/**
	 * Counts end callbacks over the fragment's life; it is never reset.
	 */
	private int count = 0;

	public AnimationFragment3() {
		super();
	}

	@Override
	public void startAnimation() {
		Animation animation_c1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page3_text1);
		animation_c1.setAnimationListener(this);

		Animation animation_c2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page3_text2);
		animation_c2.setAnimationListener(this);

		Animation animation_c3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page3_text3);
		animation_c3.setAnimationListener(this);

		// page3_rotate is started with the three others and also reports its end here, adding to
		// the same count.
		Animation animation_c4 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page3_rotate);
		animation_c4.setAnimationListener(this);

		anim_c1.startAnimation(animation_c1);
		anim_c2.startAnimation(animation_c2);
		anim_c3.startAnimation(animation_c3);
		anim_c4.startAnimation(animation_c4);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.animation_fragment_3, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		anim_c1 = (ImageView) view.findViewById(R.id.page3_1);
		anim_c2 = (ImageView) view.findViewById(R.id.page3_2);
		anim_c3 = (ImageView) view.findViewById(R.id.page3_3);
		anim_c4 = (ImageView) view.findViewById(R.id.page3_4);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		count++;

		// Three of the four started animations: the notice goes out on whichever third end
		// arrives, and the fourth end only takes count to four.
		if (count == 3) {
			if (getOnAnimationListener() != null)
				getOnAnimationListener().onEndAnimation(this);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
