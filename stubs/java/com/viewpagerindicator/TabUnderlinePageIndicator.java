// Stands in for a TabUnderlinePageIndicator of ViewPagerIndicator (not in the served 2.4.1): a strip
// that draws a line under the TabPageIndicator's tab of the current page, following the pager's
// scroll. It gets the page changes from the tab indicator and hands them on to its own listener.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class TabUnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint();
	private ViewPager viewPager;
	private TabPageIndicator tabPageIndicator;
	private ViewPager.OnPageChangeListener listener;
	private int position;
	private float positionOffset;
	private int scrollState;

	public TabUnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	// The line here never fades out.
	public void setFades(boolean fades) {
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		position = viewPager.getCurrentItem();
		invalidate();
	}

	public void setTabPageIndicator(TabPageIndicator tabPageIndicator) {
		this.tabPageIndicator = tabPageIndicator;
		// the tabs are laid out and scrolled after page changes: draw again then
		Redraw redraw = new Redraw();
		tabPageIndicator.getViewTreeObserver().addOnScrollChangedListener(redraw);
		tabPageIndicator.getViewTreeObserver().addOnGlobalLayoutListener(redraw);
		invalidate();
	}

	private class Redraw implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onScrollChanged() {
			invalidate();
		}

		@Override
		public void onGlobalLayout() {
			invalidate();
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		position = viewPager.getCurrentItem();
		positionOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position;
		this.positionOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			this.position = position;
			positionOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabPageIndicator == null || tabPageIndicator.getChildCount() == 0) {
			return;
		}
		ViewGroup tabs = (ViewGroup) tabPageIndicator.getChildAt(0);
		if (position >= tabs.getChildCount()) {
			return;
		}
		View tab = tabs.getChildAt(position);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (positionOffset > 0 && position + 1 < tabs.getChildCount()) {
			View next = tabs.getChildAt(position + 1);
			left += (next.getLeft() - left) * positionOffset;
			right += (next.getRight() - right) * positionOffset;
		}
		// tab positions are in the scrolled tab strip; this strip may sit elsewhere in the window
		int[] tabsAt = new int[2];
		int[] at = new int[2];
		tabPageIndicator.getLocationInWindow(tabsAt);
		getLocationInWindow(at);
		float dx = tabsAt[0] - at[0] - tabPageIndicator.getScrollX();
		canvas.drawRect(left + dx, getPaddingTop(), right + dx, getHeight() - getPaddingBottom(), paint);
	}
}
