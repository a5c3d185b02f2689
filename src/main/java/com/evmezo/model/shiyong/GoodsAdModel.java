/*
 * Holds one advertisement as three strings, link, img and type, all null until set; it is
 * Serializable with a fixed serialVersionUID.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 广告（link 按 type 是网址、主题号或商品号）
 */
public class GoodsAdModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String link;
	private String img;
	/**
	 * type is a String, so checks against it need equals rather than ==.
	 */
	private String type;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
