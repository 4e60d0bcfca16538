// Stands in for the SlidingMenu library (com.slidingmenu.lib, not served): a frame holding the
// activity's content above a left menu (the behind view) and a right menu (the secondary menu).
// Showing a menu makes it visible and moves the content aside, leaving the behind offset of it in
// sight; a tap there shows the content again. No drag animation: with touch mode full screen a
// sideways swipe over the content, outside the ignored views, opens the menu of the mode's side.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout secondary, behind, content;
	private View showing;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private OnClosedListener onClosedListener;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private float downX, downY;
	private boolean swipe, closing;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// the secondary menu comes first, so a container id in both menus is found in it
		secondary = addFrame();
		behind = addFrame();
		content = addFrame();
		secondary.setVisibility(GONE);
		behind.setVisibility(GONE);
	}

	private FrameLayout addFrame() {
		FrameLayout frame = new FrameLayout(getContext());
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return frame;
	}

	private void put(FrameLayout frame, int layoutResID) {
		frame.removeAllViews();
		inflate(getContext(), layoutResID, frame);
	}

	public void setContent(int layoutResID) {
		put(content, layoutResID);
	}

	public void setMenu(int layoutResID) {
		put(behind, layoutResID);
	}

	public void setSecondaryMenu(int layoutResID) {
		put(secondary, layoutResID);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setBehindOffsetRes(int resID) {
		behindOffset = getResources().getDimensionPixelSize(resID);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) secondary.getLayoutParams()).leftMargin = behindOffset;
		requestLayout();
	}

	// Looks of the library's drag (shadows, fade, margin of touch mode margin): not drawn here.
	public void setShadowWidthRes(int resID) {
	}

	public void setShadowDrawable(int resID) {
	}

	public void setSecondaryShadowDrawable(int resID) {
	}

	public void setFadeDegree(float f) {
	}

	public void setTouchmodeMarginThreshold(int touchmodeMarginThreshold) {
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	public boolean isMenuShowing() {
		return showing != null;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == secondary;
	}

	public void toggle() {
		if (showing != null) {
			showContent();
		} else {
			show(mode == RIGHT ? secondary : behind);
		}
	}

	public void showSecondaryMenu() {
		show(secondary);
	}

	public void showContent() {
		if (showing == null) {
			return;
		}
		showing.setVisibility(GONE);
		showing = null;
		content.setTranslationX(0);
		// told after the close, as the library does when its closing slide has ended
		post(new Runnable() {
			@Override
			public void run() {
				if (onClosedListener != null) {
					onClosedListener.onClosed();
				}
			}
		});
	}

	private void show(View menu) {
		if (showing != null) {
			showing.setVisibility(GONE);
		}
		showing = menu;
		menu.setVisibility(VISIBLE);
		moveContent();
	}

	private void moveContent() {
		int x = Math.max(0, getWidth() - behindOffset);
		content.setTranslationX(showing == null ? 0 : showing == behind ? x : -x);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		moveContent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handle(ev);
		return true;
	}

	private boolean handle(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// a touch on the strip of content beside an open menu goes back to the content
			closing = showing != null && (showing == behind ? downX >= getWidth() - behindOffset : downX <= behindOffset);
			swipe = showing == null && touchModeAbove == TOUCHMODE_FULLSCREEN && !isIgnored(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (swipe && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && (mode == RIGHT) == (dx < 0)) {
				swipe = false;
				show(mode == RIGHT ? secondary : behind);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (closing) {
				closing = false;
				showContent();
				return true;
			}
			break;
		}
		return closing;
	}

	private boolean isIgnored(MotionEvent ev) {
		Rect r = new Rect();
		for (View v : ignoredViews) {
			if (v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
