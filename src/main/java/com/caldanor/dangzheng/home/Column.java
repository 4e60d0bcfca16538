/*
 * Holds one tab under a menu item, filled through plain setters and serializable;
 * getColumnFragment hands type to the shared factory to get the page for the tab.
 */
package com.caldanor.dangzheng.home;

import com.caldanor.dangzheng.tab.ColumnFragmentFactory;
import com.caldanor.dangzheng.tab.TabPageFragment;

import java.io.Serializable;

/**
 * 栏目：菜单项下的一个标签页，type 决定显示哪种页面
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parentId;
	private String id;
	private String title;
	private String type;
	private String url;

	public String getParentId() { return parentId; }
	public void setParentId(String parentId) { this.parentId = parentId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	/**
	 * Each call asks the factory singleton for a page built from the current type, so a changed
	 * type yields a different page next time; what an unknown or null type gives is up to the
	 * factory.
	 */
	public TabPageFragment getColumnFragment() {
		return ColumnFragmentFactory.getInstance().createColumnFragment(type);
	}
}
