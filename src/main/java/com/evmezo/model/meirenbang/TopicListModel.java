/*
 * Pairs an int id with a title; the no-argument constructor leaves id at 0 and title null until
 * the setters run.
 */
package com.evmezo.model.meirenbang;

/**
 * 首页的话题标签
 */
public class TopicListModel {
	private int id;
	private String title;

	public TopicListModel() {
	}

	public TopicListModel(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
