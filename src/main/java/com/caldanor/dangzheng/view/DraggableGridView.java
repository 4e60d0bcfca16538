/*
 * Adds press-and-hold dragging to a GridView. dispatchTouchEvent records every touch point in
 * moveX and moveY, and a press over an item schedules dragRunnable after dragResponseMS; moving
 * off that item, lifting or cancelling before then unschedules it. Once dragRunnable sets isDrag,
 * the grid intercepts all touches. onTouchEvent then reports each new cell under the finger to the
 * listener, and dispatchDraw paints a snapshot of the item at the finger until release.
 */
package com.caldanor.dangzheng.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 长按拖动排序的GridView：按住一项dragResponseMS毫秒后开始拖动，拖过其他项时通过OnRearrangeListener
 * 报告换位并隐藏拖动中的项，松手后不再隐藏(onItemHide(-1))
 */
public class DraggableGridView extends GridView {

	public interface OnGridViewItemLongClickListener {
		public void onItemLongClick(View view);
	}

	private long dragResponseMS = 1000;
	private OnRearrangeListener onRearrangeListener;
	private OnGridViewItemLongClickListener onGridViewItemLongClickListener;
	private int dragPosition = INVALID_POSITION;
	private boolean isDrag = false;
	private Bitmap dragBitmap;
	/**
	 * moveX and moveY hold the latest touch point in this view's coordinates; offsetX and offsetY
	 * hold where inside the item the finger grabbed it.
	 */
	private int moveX, moveY, offsetX, offsetY;
	private Handler handler = new Handler();

	private Runnable dragRunnable = new Runnable() {
		@Override
		public void run() {
			// Child indexes count from the first visible item, so the adapter position is
			// converted; a null view means the item scrolled out of view before the hold
			// completed.
			View view = getChildAt(dragPosition - getFirstVisiblePosition());
			if (view == null) {
				return;
			}
			isDrag = true;
			// Keeps a scrolling parent from taking over the gesture while the item is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (onGridViewItemLongClickListener != null) {
				onGridViewItemLongClickListener.onItemLongClick(view);
			}
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
			// Example: a finger at (130, 80) on an item whose top-left is (100, 50) gives an
			// offset of (30, 30), so the snapshot keeps that grab point under the finger.
			offsetX = moveX - view.getLeft();
			offsetY = moveY - view.getTop();
			if (onRearrangeListener != null) {
				onRearrangeListener.onItemHide(dragPosition);
			}
			invalidate();
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	public void setOnGridViewItemLongClickListener(OnGridViewItemLongClickListener listener) {
		this.onGridViewItemLongClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		moveX = (int) ev.getX();
		moveY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = pointToPosition(moveX, moveY);
			if (dragPosition != INVALID_POSITION) {
				handler.postDelayed(dragRunnable, dragResponseMS);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动开始前手指移出按下的项则不再拖动
			if (!isDrag && pointToPosition(moveX, moveY) != dragPosition) {
				handler.removeCallbacks(dragRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(dragRunnable);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging, returning true sends every later event to onTouchEvent instead of to the
		// children.
		return isDrag || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(moveX, moveY);
			// Each time the finger enters another valid cell, the listener is told to move the
			// dragged item there and to hide it at its new place; the gaps between cells are
			// ignored.
			if (position != INVALID_POSITION && position != dragPosition) {
				if (onRearrangeListener != null) {
					onRearrangeListener.onRearrange(dragPosition, position);
					onRearrangeListener.onItemHide(position);
				}
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDrag = false;
			dragBitmap = null;
			if (onRearrangeListener != null) {
				onRearrangeListener.onItemHide(INVALID_POSITION);
			}
			// 拖动结束不算点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// The cancelled copy ends the press state that super.onTouchEvent was tracking; it is
			// recycled because obtain allocated it.
			super.onTouchEvent(cancel);
			cancel.recycle();
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && dragBitmap != null) {
			// Drawn after the children so the snapshot sits on top of them.
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
