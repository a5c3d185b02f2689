/*
 * Holds one in-store trial application: goods id, name, brand, brief and image, the shop's id,
 * name, address and distance, the applicant's full name and mobile phone, a price string, and a
 * result/message pair. It is Serializable with a fixed serialVersionUID, so the object can be
 * written out and read back as a whole.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 到店试用申请详情
 */
public class ApplyOrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String brandName;
	private String brief;
	/**
	 * distance is a String, so its unit and formatting stay as supplied and nothing is computed
	 * here.
	 */
	private String distance;
	private String fullname;
	/**
	 * goodsID and shopID are ints that default to 0 when unset.
	 */
	private int goodsID;
	private String goodsName;
	private String imgUrl;
	private String mobilePhone;
	private int shopID;
	private String shopName;
	/**
	 * price is a String here, unlike the double price in ApplyFufeiOrderDetailModel.
	 */
	private String price;
	/**
	 * result defaults to false until setResult(true) is called.
	 */
	private boolean result;
	private String message;

	public String getBrandName() {
		return brandName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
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

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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
