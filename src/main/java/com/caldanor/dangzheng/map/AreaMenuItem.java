/*
 * Holds one quick-search keyword for the nearby search: code, display name, order and image URL,
 * all kept as strings with no logic beyond getters and setters.
 */
package com.caldanor.dangzheng.map;

/**
 * 周边快捷搜索的关键字(area_map表的一行)
 */
public class AreaMenuItem {
	private String code;
	private String name;
	private String order;
	private String img_url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
