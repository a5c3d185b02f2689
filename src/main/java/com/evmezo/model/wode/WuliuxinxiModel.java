/*
 * Holds shipping-tracking data: a message and a list of Model records, each holding a time text
 * and a context text. Unlike the other list models it has no result flag or total count; items
 * starts empty and getItems returns the list itself.
 */
package com.evmezo.model.wode;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流信息
 */
public class WuliuxinxiModel {
	private String message;
	private List<Model> items = new ArrayList<Model>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Model> getItems() {
		return items;
	}

	/**
	 * 一条物流记录
	 */
	public class Model {
		private String time;
		private String context;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}
	}
}
