/*
 * Serializable post model whose images and replies lists are created with each object and have no
 * setters. Parsers and the cache fill them through the getters.
 */
package com.caldanor.dangzheng.forum;

import com.caldanor.dangzheng.media.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 社情民意帖子；回复也用本类保存（只有 id、content、author、datetime）
 */
public class Forum implements Serializable {

	/**
	 * A fixed value keeps serialized copies compatible, such as the one ForumFragment puts in an
	 * Intent extra, when the class changes compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String author;
	private String datetime;
	/**
	 * ForumListAdapter reads a string like "people7" from this field and maps its number to an
	 * avatar drawable.
	 */
	private String headcode;
	private List<Image> images = new ArrayList<Image>();
	private List<Forum> replies = new ArrayList<Forum>();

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getHeadcode() {
		return headcode;
	}

	public void setHeadcode(String headcode) {
		this.headcode = headcode;
	}

	public List<Image> getImages() {
		return images;
	}

	public List<Forum> getReplies() {
		return replies;
	}
}
