/*
 * A topic group that can hold child groups of the same type in items, forming a tree. The items
 * list starts empty and has no setter, so children are added through getItems. The two-argument
 * constructor builds a bare entry with only id and title set, leaving subscribe and isdefault at
 * 0.
 */
package com.evmezo.model.meirenbang;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题组（大类带子话题）
 */
public class HuatiZuModel {
	private long id;
	private String title;
	private String content;
	private String image;
	private int subscribe;
	private int isdefault;
	/**
	 * Children reuse this type, so a child can itself hold items.
	 */
	private List<HuatiZuModel> items = new ArrayList<HuatiZuModel>();

	public HuatiZuModel() {
	}

	public HuatiZuModel(long id, String title) {
		this.id = id;
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	public List<HuatiZuModel> getItems() {
		return items;
	}
}
