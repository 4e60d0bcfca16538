/*
 * Holds one news item with all counts and identifiers kept as strings, and is Serializable, so the
 * whole object can go into an Intent extra. Its images list starts empty rather than null, so
 * callers can add to it or loop over it right after construction. themeId can be set but has no
 * getter here.
 */
package com.caldanor.dangzheng.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One news item of a column, topic or search result, with its images.
 */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String type;
	private String url;
	private String imageUrl;
	private String description;
	/**
	 * The counts are strings, so callers must parse them before doing any arithmetic.
	 */
	private String upCount;
	private String downCount;
	private String readCount;
	private String tag;
	private String tagId;
	private String displayType;
	private String columnId;
	private String themeId;
	/**
	 * Shared by reference: getImages returns this list itself, and setImages replaces it with
	 * whatever is passed, null included.
	 */
	private List<NewsImage> images = new ArrayList<NewsImage>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUpCount() {
		return upCount;
	}
	public void setUpCount(String upCount) {
		this.upCount = upCount;
	}
	public String getDownCount() {
		return downCount;
	}
	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}
	public String getReadCount() {
		return readCount;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTagId() {
		return tagId;
	}
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
	public String getDisplayType() {
		return displayType;
	}
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	public List<NewsImage> getImages() {
		return images;
	}
	public void setImages(List<NewsImage> images) {
		this.images = images;
	}
}
