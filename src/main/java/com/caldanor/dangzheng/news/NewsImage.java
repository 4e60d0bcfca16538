package com.caldanor.dangzheng.news;

import java.io.Serializable;

/**
 * One image of a news item or picture set, with its caption and place in the set.
 */
public class NewsImage implements Serializable {
	/**
	 * Serializable because it travels inside News.
	 */
	private static final long serialVersionUID = 1L;
	private String newsId;
	private String imageUrl;
	private String description;
	/**
	 * order is the image's place in its set, kept as text.
	 */
	private String order;

	public void setNewsId(String newsId) {
		this.newsId = newsId;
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
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
}
