/*
 * Holds one topic's id, title, content text, image string and two long counters, filled through
 * setters and read back through getters.
 */
package com.evmezo.model.meirenbang;

/**
 * 当前话题
 */
public class TopicModel {
	private int id;
	private String title;
	private String content;
	/**
	 * followers and items are long counts that stay 0 when never set.
	 */
	private long followers;
	private String image;
	/**
	 * items here is a count, not a list as in the list models.
	 */
	private long items;

	public void setId(int id) {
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

	public long getFollowers() {
		return followers;
	}

	public void setFollowers(long followers) {
		this.followers = followers;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getItems() {
		return items;
	}

	public void setItems(long items) {
		this.items = items;
	}
}
