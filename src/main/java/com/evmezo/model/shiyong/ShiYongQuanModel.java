/*
 * Holds one trial voucher: order id and cash code, goods id, name, brief and image, brand, the
 * shop's id, name, address and distance, an explain text, a reminder flag, and two message
 * strings. It is Serializable with a fixed serialVersionUID, so a whole voucher can be serialized
 * as one object.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 试用券（申请到店试用、订单详情的返回）
 */
public class ShiYongQuanModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String brandName;
	private String brief;
	private String cashCode;
	private String distance;
	/**
	 * explain is free text, kept exactly as set.
	 */
	private String explain;
	private int goodsID;
	private String goodsName;
	private String imgUrl;
	/**
	 * orderID is a String, while goodsID and shopID are ints.
	 */
	private String orderID;
	/**
	 * rmind is a boolean that defaults to false; isRmind and setRmind keep the field's spelling.
	 */
	private boolean rmind;
	private int shopID;
	private String shopName;
	/**
	 * msg and message are two separate fields; setting one leaves the other untouched.
	 */
	private String msg;
	private String message;
	/**
	 * result defaults to false until it is set.
	 */
	private boolean result;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCashCode() {
		return cashCode;
	}

	public String getDistance() {
		return distance;
	}

	public String getExplain() {
		return explain;
	}

	public int getGoodsID() {
		return goodsID;
	}

	public boolean isRmind() {
		return rmind;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCashCode(String cashCode) {
		this.cashCode = cashCode;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setRmind(boolean rmind) {
		this.rmind = rmind;
	}

	public int getShopID() {
		return shopID;
	}

	public void setShopID(int shopID) {
		this.shopID = shopID;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
