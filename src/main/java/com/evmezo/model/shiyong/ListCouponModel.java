/*
 * Wraps a list of CouponModel entries with a success flag and a message; getItems() returns the
 * live list, so callers add coupons to it directly, and it is never null.
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 * 成功的回复是优惠券数组，不带 result，故 result 默认为 true
 */
public class ListCouponModel {
	private List<CouponModel> items = new ArrayList<CouponModel>();
	private boolean result = true;
	private String message;

	public List<CouponModel> getItems() {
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
