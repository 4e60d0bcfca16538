/*
 * Gathers click, text-change, expandable-list group and child, and adapter item click and
 * long-click callbacks into one listener type, with a view lookup by ID, so
 * ViewIdAnnotationHandler can fill fields and wire events.
 */
package org.caldanor.android.annotation;

import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

public interface OnViewOperationListener extends View.OnClickListener , TextWatcher, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/**
	 * 根据View的ID查找View
	 */
	public View searchViewById(int viewId);
}
