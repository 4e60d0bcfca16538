/*
 * Second guide page: startAnimation loads six animations, attaches this fragment as the listener
 * of each and starts them on six views together. Each end callback raises count, and the sixth
 * notifies the listener from the base class. The views come from onCreateView, which must have run
 * before startAnimation.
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

public class AnimationFragment2 extends AnimationFragment implements
		Animation.AnimationListener {

	private ImageView anim_b1;
	private ImageView anim_b2;
	/**
	 * These four are plain Views rather than ImageViews, since starting an animation needs only a
	 * View.
	 */
	private View anim_b3;
	private View animationView3_1;
	private View animationView3_2;
	private View animationView3_3;
	
	private Animation animation_b3;
	private Animation animation3_1;
	private Animation animation3_2;
	private Animation animation3_3;

	/**
	 * Starts at zero and is never reset, so the listener hears only once per fragment instance.
	 */
	private int count;

	public AnimationFragment2() {
		super();
	}

	@Override
	public void startAnimation() {
		Animation animation_b1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page2_alpha);
		animation_b1.setAnimationListener(this);

		// page2_alpha is loaded twice so the two image views each get their own Animation and
		// their own end callback.
		Animation animation_b2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page2_alpha);
		animation_b2.setAnimationListener(this);

		animation_b3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_bottom_in);
		animation_b3.setAnimationListener(this);

		animation3_1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_in);
		animation3_1.setAnimationListener(this);

		animation3_2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_in_2);
		animation3_2.setAnimationListener(this);

		animation3_3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_in_3);
		animation3_3.setAnimationListener(this);

		anim_b1.startAnimation(animation_b1);
		anim_b2.startAnimation(animation_b2);
		anim_b3.startAnimation(animation_b3);
		animationView3_1.startAnimation(animation3_1);
		animationView3_2.startAnimation(animation3_2);
		animationView3_3.startAnimation(animation3_3);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.animation_fragment_2, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		anim_b1 = (ImageView) view.findViewById(R.id.page2_1);
		anim_b2 = (ImageView) view.findViewById(R.id.page2_2);
		anim_b3 = view.findViewById(R.id.page2_3);
		animationView3_1 = view.findViewById(R.id.page2_3_1);
		animationView3_2 = view.findViewById(R.id.page2_3_2);
		animationView3_3 = view.findViewById(R.id.page2_3_3);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		count++;

		// Six matches the six animations started in startAnimation; a change to how many are
		// started must change this number too.
		if (count == 6) {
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
