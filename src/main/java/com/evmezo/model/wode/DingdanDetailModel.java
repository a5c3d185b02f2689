/*
 * Holds the detail of one order as flat fields: order and goods ids, goods text and image, express
 * tracking data, three money amounts, pay mode and a shipping AddressModel, plus a result flag and
 * message beside the payload. Setters store values unchecked and getters return them as stored, so
 * an unset string or address reads as null and an unset amount as 0.0.
 */
package com.evmezo.model.wode;

import com.evmezo.model.shiyong.AddressModel;

/**
 * 我的订单详情
 */
public class DingdanDetailModel {
	private String orderID;
	private String goodsID;
	/**
	 * The goods price is kept as text, separate from the numeric price field below; nothing here
	 * converts between the two.
	 */
	private String goodsPrice;
	private String imgUrl;
	private String goodsName;
	private String brandName;
	private String brief;
	private String brief2;
	private String expressNumber;
	private String expressName;
	private String expressUrl;
	/**
	 * price, coupon and lastFee are stored independently; none of them is computed from the others
	 * in this class.
	 */
	private double price;
	private double coupon;
	private double lastFee;
	private String payMode;
	/**
	 * setAddress keeps the reference it is given, so later changes to that AddressModel show
	 * through getAddress.
	 */
	private AddressModel address;
	/**
	 * result defaults to false, so a model that was never filled in reads as false.
	 */
	private boolean result;
	private String message;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public String getBrief2() {
		return brief2;
	}

	public void setBrief2(String brief2) {
		this.brief2 = brief2;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressUrl() {
		return expressUrl;
	}

	public void setExpressUrl(String expressUrl) {
		this.expressUrl = expressUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getCoupon() {
		return coupon;
	}

	public void setCoupon(double coupon) {
		this.coupon = coupon;
	}

	public double getLastFee() {
		return lastFee;
	}

	public void setLastFee(double lastFee) {
		this.lastFee = lastFee;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public AddressModel getAddress() {
		return address;
	}

	public void setAddress(AddressModel address) {
		this.address = address;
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
