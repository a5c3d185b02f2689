/*
 * Holds one page of messages or notices: Model entries plus a result flag, message and total
 * count. items starts empty, has no setter, and getItems hands out the list itself.
 */
package com.evmezo.model.wode;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息、通知列表
 */
public class XiaoxiModel {
	private List<Model> items = new ArrayList<Model>();
	private boolean result;
	private String message;
	private int totalRecords;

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

	/**
	 * 一条消息或通知
	 */
	public class Model {
		private String content;
		private String time;
		/**
		 * threadId is a primitive int, so an unset entry reads 0 rather than null.
		 */
		private int threadId;
		private String headimg;
		private String name;
		/**
		 * unread is a boxed Boolean, unlike the primitive in SixinModel, so it is null until set,
		 * and unboxing getUnread() directly then throws NullPointerException.
		 */
		private Boolean unread;
		/**
		 * img is an image address separate from headimg; both are plain strings stored as given.
		 */
		private String img;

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

		public int getThreadId() {
			return threadId;
		}

		public void setThreadId(int threadId) {
			this.threadId = threadId;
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

		public Boolean getUnread() {
			return unread;
		}

		public void setUnread(Boolean unread) {
			this.unread = unread;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}
	}
}
