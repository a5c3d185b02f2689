/*
 * Plain holder for a theme's text content, an on/off status flag and an ad image address;
 * accessors store and return values as given.
 */
package com.evmezo.model.shiyong;

/**
 * 主题
 */
public class ThemeModel {
	private String content;
	private boolean status;
	private String adImg;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * status reads false until setStatus is called.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getAdImg() {
		return adImg;
	}

	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}
}
