/*
 * Holds an order's redemption data: order id, cash code, goods id, name, detail and two image
 * strings, brand and brief, and the shop name, address and distance, with a result/message pair.
 * Every identifier here, including orderID and goodsID, is a String, and unlike the similar
 * ShiYongQuanModel this class is not Serializable.
 */
package com.evmezo.model.shiyong;

/**
 * 订单兑换码
 */
public class DuiHuanMaModel {
	private String orderID;
	private String imgUrl;
	private String goodsName;
	private String brandName;
	private String brief;
	private String shopName;
	private String address;
	private String distance;
	/**
	 * cashCode is kept as an opaque string and is never parsed here.
	 */
	private String cashCode;
	private String goodsDetail;
	/**
	 * smallImgUrl and imgUrl are separate fields, so setting one does not fill the other.
	 */
	private String smallImgUrl;
	/**
	 * goodsID is a String here but an int in ShiYongQuanModel, so moving a value between the two
	 * needs parsing.
	 */
	private String goodsID;
	private String message;
	/**
	 * result defaults to false.
	 */
	private boolean result;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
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

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getCashCode() {
		return cashCode;
	}

	public void setCashCode(String cashCode) {
		this.cashCode = cashCode;
	}

	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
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
