/*
 * Holds one page of a private-message conversation: a list of Model entries plus a result flag,
 * message, total record count and friend id. The list is created empty along with the model and
 * has no setter; getItems returns the live list itself, so entries added through it belong to this
 * model.
 */
package com.evmezo.model.wode;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信对话
 */
public class SixinModel {
	private List<Model> items = new ArrayList<Model>();
	private boolean result;
	private String message;
	/**
	 * totalRecords is stored on its own and is not taken from items.size().
	 */
	private int totalRecords;
	private String friendId;

	public List<Model> getItems() {
		return items;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	/**
	 * 一条私信
	 */
	public class Model {
		/**
		 * Model is an inner, non-static class, so creating one with new needs an enclosing
		 * SixinModel instance.
		 */
		private String content;
		private String time;
		private int type;
		private String headimg;
		private String name;
		private boolean unread;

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

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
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

		public void setUnread(boolean unread) {
			this.unread = unread;
		}
	}
}
