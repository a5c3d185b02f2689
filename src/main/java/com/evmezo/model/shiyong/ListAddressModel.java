/*
 * Wraps a list of AddressModel entries with a success flag and a message; the list starts empty
 * and is filled through getItems(), which returns the live list.
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表
 * 成功的回复是地址数组，不带 result，故 result 默认为 true
 */
public class ListAddressModel {
	private List<AddressModel> items = new ArrayList<AddressModel>();
	private boolean result = true;
	private String message;

	public List<AddressModel> getItems() {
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
