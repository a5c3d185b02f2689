/*
 * Holds a list of HuatiZuModel entries with a success flag and a message; the list is created up
 * front and has no setter.
 */
package com.evmezo.model.meirenbang;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题组列表
 * 成功的回复不带 result，故 result 默认为 true
 */
public class ListHuatiZuModel {
	/**
	 * getItems returns this same list rather than a copy, so callers fill it in place.
	 */
	private List<HuatiZuModel> items = new ArrayList<HuatiZuModel>();
	private boolean result = true;
	private String message;

	public List<HuatiZuModel> getItems() {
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
}
