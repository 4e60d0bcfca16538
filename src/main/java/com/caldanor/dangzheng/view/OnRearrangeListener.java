package com.caldanor.dangzheng.view;

/**
 * DraggableGridView拖动排序的监听
 */
public interface OnRearrangeListener {
	/** 拖动中的项从oldIndex移到newIndex */
	public void onRearrange(int oldIndex, int newIndex);
	/** 拖动中隐藏position处的项，-1表示拖动结束不再隐藏 */
	public void onItemHide(int position);
}
