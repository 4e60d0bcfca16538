/*
 * Base for the guide's pages: a subclass overrides startAnimation to play its own animations and,
 * once they end, calls the OnAnimationListener stored here; here startAnimation does nothing.
 */
package com.caldanor.dangzheng.guide;

import android.support.v4.app.Fragment;

public class AnimationFragment extends Fragment {

	public AnimationFragment() {
		super();
	}

	private OnAnimationListener onAnimationListener;

	public OnAnimationListener getOnAnimationListener() {
		return onAnimationListener;
	}

	public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
		this.onAnimationListener = onAnimationListener;
	}

	public void startAnimation() {
	}

	public interface OnAnimationListener {
		public void onEndAnimation(AnimationFragment animationFragment);
	}
}
