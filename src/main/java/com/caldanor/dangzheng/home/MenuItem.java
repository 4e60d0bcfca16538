/*
 * Holds one menu entry with its title, image URL and list of Column tabs, filled through setters
 * and serializable. Nothing here fills columns, so getColumns returns null until setColumns is
 * called; selected is a plain flag with no effect inside the class.
 */
package com.caldanor.dangzheng.home;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单项：一组栏目
 */
public class MenuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String type;
	private String imageUrl;
	private List<Column> columns;
	private boolean selected;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public List<Column> getColumns() { return columns; }
	public void setColumns(List<Column> columns) { this.columns = columns; }
}
