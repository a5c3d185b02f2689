/*
 * Holds one paid-trial application's goods data, prices, postage, offer, order id and the member's
 * delivery address, with a result/message pair. It is Serializable, and the nested AddressModel is
 * Serializable too, so the whole object graph can be serialized together.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 付费试用申请详情
 */
public class ApplyFufeiOrderDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int goodsID;
	private String imgUrl;
	private String subTitle;
	private String title;
	private String brief;
	/**
	 * price, postage and offer are doubles while goodsPrice is kept as a String, so the two price
	 * fields are not interchangeable.
	 */
	private double price;
	private String goodsPrice;
	private double postage;
	private double offer;
	private int orderID;
	/**
	 * Held by reference: setMemberAddress stores the given object, so later edits to that object
	 * show through here; null until set.
	 */
	private AddressModel memberAddress;
	private String message;
	private boolean result;

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setPostage(double postage) {
		this.postage = postage;
	}

	public void setOffer(double offer) {
		this.offer = offer;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public AddressModel getMemberAddress() {
		return memberAddress;
	}

	public void setMemberAddress(AddressModel memberAddress) {
		this.memberAddress = memberAddress;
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
