package com.caldanor.dangzheng.webview;

/**
 * A comment on an article: its text, writer (plry), time (plysj) and the writer's avatar code
 * ("people1".."people20").
 */
public class Gjpl {
	private String id;
	private String content;
	private String plry;
	/**
	 * The time is kept as text and is not parsed.
	 */
	private String plysj;
	/**
	 * Kept as given. Nothing here checks it against the listed range.
	 */
	private String headcode;

	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPlry() {
		return plry;
	}
	public void setPlry(String plry) {
		this.plry = plry;
	}
	public String getPlysj() {
		return plysj;
	}
	public void setPlysj(String plysj) {
		this.plysj = plysj;
	}
	public String getHeadcode() {
		return headcode;
	}
	public void setHeadcode(String headcode) {
		this.headcode = headcode;
	}
}
