// Stands in for appcompat-v7's ActionBar (not served): hands each call on to the platform action bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setLogo(int resId) {
		bar.setLogo(resId);
	}

	public void setLogo(Drawable logo) {
		bar.setLogo(logo);
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}

	public void setBackgroundDrawable(Drawable d) {
		bar.setBackgroundDrawable(d);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		bar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setCustomView(View view) {
		bar.setCustomView(view);
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		bar.setCustomView(view, layoutParams);
	}

	public void show() {
		bar.show();
	}

	public void hide() {
		bar.hide();
	}

	/**
	 * This LayoutParams extends the platform ActionBar.LayoutParams so it passes straight to the
	 * platform bar; appcompat's extends ViewGroup.MarginLayoutParams.
	 */
	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
