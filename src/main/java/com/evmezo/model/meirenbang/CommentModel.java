/*
 * A comment with its text, time, id and author details. It also carries result and message, so the
 * same type can hold a call's status.
 */
package com.evmezo.model.meirenbang;

/**
 * 评论
 */
public class CommentModel {
	/** 所在回答的行号（问答页回复评论时用） */
	public int index;
	/**
	 * content, time, headimg, name and id have getter and setter pairs.
	 */
	private String content;
	private String time;
	private String headimg;
	private String name;
	private String id;
	/**
	 * userId, skin and age have setters only, so they are stored but cannot be read through this
	 * class.
	 */
	private String userId;
	private String skin;
	private String age;
	private String message;
	private boolean result;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
