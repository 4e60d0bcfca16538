/*
 * First guide page: startAnimation plays four view animations at once, each reporting its end to
 * this fragment, and the fourth end callback notifies the listener held by the base class. The
 * views are looked up in onCreateView, so startAnimation needs the view to exist first.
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

public class AnimationFragment1 extends AnimationFragment implements
		Animation.AnimationListener {

	private ImageView anim1;
	private ImageView anim2;
	private ImageView anim3;
	private ImageView anim4;

	/**
	 * Counts end callbacks for the life of the fragment and is never reset, so only the fourth one
	 * ever reaches the listener.
	 */
	private int count = 0;

	public AnimationFragment1() {
		super();
	}

	@Override
	public void startAnimation() {
		Animation animation_1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page1_1);
		animation_1.setAnimationListener(this);

		Animation animation_2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page1_text_alpha);
		animation_2.setAnimationListener(this);

		// The same resource is loaded a second time so anim2 and anim3 get separate Animation
		// objects, and so separate end callbacks.
		Animation animation_3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page1_text_alpha);
		animation_3.setAnimationListener(this);

		Animation animation_4 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page1_last);
		animation_4.setAnimationListener(this);

		anim1.startAnimation(animation_1);
		anim2.startAnimation(animation_2);
		anim3.startAnimation(animation_3);
		anim4.startAnimation(animation_4);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.animation_fragment_1, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		anim1 = (ImageView) view.findViewById(R.id.page1_1);
		anim2 = (ImageView) view.findViewById(R.id.page1_2);
		anim3 = (ImageView) view.findViewById(R.id.page1_3);
		anim4 = (ImageView) view.findViewById(R.id.page1_4);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		count++;

		// Four, one for each animation started in startAnimation.
		if (count == 4) {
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
