/*
 * Common reply carrying result and message, plus orderID, themeID and lastFee for calls that
 * return them. lastFee has a setter but no getter, so it cannot be read through this class.
 */
package com.evmezo.model;

/**
 * 通用结果（result/message），部分接口另带订单号、主题号和实付金额
 */
public class ResultModel {
	private String orderID;
	private String themeID;
	private double lastFee;
	private boolean result;
	private String message;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public void setLastFee(double lastFee) {
		this.lastFee = lastFee;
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
