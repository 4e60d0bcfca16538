/*
 * Last guide page: startAnimation plays two view animations and the second end callback notifies
 * the listener from the base class. The enter image, which is not animated, opens
 * homeActivityClass when one was set and then finishes the host activity.
 */
package com.caldanor.dangzheng.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.caldanor.dangzheng.R;

import org.caldanor.android.util.LogUtil;

public class AnimationFragment4 extends AnimationFragment implements
		Animation.AnimationListener, View.OnClickListener {

	private ImageView anim_d1;
	private ImageView anim_d2;
	private ImageView but_enter;

	private int count = 0;

	/**
	 * Set by GuideActivity from its launching intent; may be null, in which case a click only
	 * closes the guide.
	 */
	private Class<?> homeActivityClass;

	public AnimationFragment4() {
		super();
	}

	@Override
	public void startAnimation() {

		Animation animation_d1 = AnimationUtils.loadAnimation(
				getActivity(), R.anim.page4_text);
		animation_d1.setAnimationListener(this);

		Animation animation_d2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.page4_fanzhuan);
		animation_d2.setAnimationListener(this);

		anim_d1.startAnimation(animation_d1);
		anim_d2.startAnimation(animation_d2);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.animation_fragment_4, null);

		// The click listener is wired here in onCreateView, so the enter image responds even
		// before any animation has run.
		but_enter = (ImageView) view.findViewById(R.id.but_enter);
		but_enter.setOnClickListener(this);

		initViews(view);
		return view;
	}

	private void initViews(View view) {
		anim_d1 = (ImageView) view.findViewById(R.id.page4_text);
		anim_d2 = (ImageView) view.findViewById(R.id.page4_1);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Logs count before it is increased, so the first end callback logs 0.
		LogUtil.d("AnimationFragment4", count + "");
		count++;

		if (count == 2) {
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

	@Override
	public void onClick(View v) {
		if (homeActivityClass != null) {
			
			Log.d("addc", "ac1");

			Intent intent = new Intent(getActivity(), homeActivityClass);
			startActivity(intent);
		}

		// Runs whether or not a home screen was started.
		getActivity().finish();
	}

	public Class<?> getHomeActivityClass() {
		return homeActivityClass;
	}

	public void setHomeActivityClass(Class<?> homeActivity) {
		this.homeActivityClass = homeActivity;
	}
}
