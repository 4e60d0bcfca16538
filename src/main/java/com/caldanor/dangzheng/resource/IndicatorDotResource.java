/*
 * Holds the two drawable resource IDs for a selected and an unselected indicator dot.
 * Resource.getIndicatorDotResource fills both fields through the setters and hands out a new
 * instance on each call.
 */
package com.caldanor.dangzheng.resource;

public class IndicatorDotResource {
	
	private int selectedIndicatorDotResourceId;
	
	private int unSelectedIndicatorDotResourceId;

	public int getSelectedIndicatorDotResourceId() {
		return selectedIndicatorDotResourceId;
	}

	public void setSelectedIndicatorDotResourceId(int selectedIndicatorDotResourceId) {
		this.selectedIndicatorDotResourceId = selectedIndicatorDotResourceId;
	}

	public int getUnSelectedIndicatorDotResourceId() {
		return unSelectedIndicatorDotResourceId;
	}

	public void setUnSelectedIndicatorDotResourceId(
			int unSelectedIndicatorDotResourceId) {
		this.unSelectedIndicatorDotResourceId = unSelectedIndicatorDotResourceId;
	}

}
