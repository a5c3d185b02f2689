/*
 * Holds one coupon's code, end-time string, money amount and status code, with a result/message
 * pair; it is Serializable with a fixed serialVersionUID.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String endAt;
	/**
	 * money is an int, so only whole amounts can be stored.
	 */
	private int money;
	/**
	 * status is a raw int code whose values are not defined in this class.
	 */
	private int status;
	private boolean result;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEndAt() {
		return endAt;
	}

	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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
