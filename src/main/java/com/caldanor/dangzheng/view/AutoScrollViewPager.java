/*
 * Turns the pages of a ViewPager on a timer and scales the length of its page-change animation.
 * startAutoScroll posts a delayed message. Each message handled while autoScroll is true turns one
 * page and posts the next one, so the loop repeats every interval milliseconds until
 * stopAutoScroll runs or the last page is reached without cycling. Construction swaps the pager's
 * internal scroller for DurationScroller, which multiplies every requested scroll duration by
 * scrollDurationFactor.
 */
package com.caldanor.dangzheng.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动翻页的ViewPager：每隔 interval 毫秒翻到下一页，翻页动画时长乘以 scrollDurationFactor
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean cycle = true;
	private boolean autoScroll = false;
	private double scrollDurationFactor = 1.0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When scrollOnce stops at the last page, sendScrollMessage still posts one more
			// message; this autoScroll check drops it, which ends the loop.
			if (msg.what == SCROLL_WHAT && autoScroll) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	/**
	 * ViewPager 的 mScroller 换成可调时长的 Scroller
	 */
	private void setScroller() {
		try {
			// These are private ViewPager fields read by reflection; if either is absent, the
			// exception is printed, the pager keeps its own scroller and scrollDurationFactor has
			// no effect.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scrollerField.set(this, new DurationScroller(getContext(),
					(Interpolator) interpolatorField.get(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setScrollDurationFactor(double scrollDurationFactor) {
		this.scrollDurationFactor = scrollDurationFactor;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void startAutoScroll() {
		autoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one pending message, so calling startAutoScroll twice does
		// not double the rate.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	/**
	 * 翻到下一页；到最后一页时循环则回到第一页，否则停止
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		// Example: with 4 pages and current item 3, next is 4, which is not below 4, so the pager
		// wraps to 0 when cycle is set and stops otherwise.
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (cycle) {
			setCurrentItem(0, true);
		} else {
			stopAutoScroll();
		}
	}

	private class DurationScroller extends Scroller {

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a factor of 2.0 turns a 600 ms scroll into 1200 ms; the product is
			// truncated to int.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
		}
	}
}
