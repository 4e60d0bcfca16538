/*
 * Holds one splash-screen image: its address and its sort value, both kept as strings exactly as
 * set.
 */
package com.caldanor.dangzheng.welcome;

/**
 * 启动页图片：地址和显示顺序
 */
public class WelcomeImage {

	private String id;
	private String url;
	private String sort;

	public void setId(String id) { this.id = id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getSort() { return sort; }
	public void setSort(String sort) { this.sort = sort; }
}
