/*
 * Pass-through message with id, po, title and content; it has setters only, so none of its values
 * can be read through this class.
 */
package com.evmezo.model;

/**
 * 透传消息
 */
public class TouchuanModel {
	private String id;
	private int po;
	private String title;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public void setPo(int po) {
		this.po = po;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
