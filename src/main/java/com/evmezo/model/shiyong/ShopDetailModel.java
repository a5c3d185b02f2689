/*
 * Holds one shop's id, name, address, business hours, coordinate, distance and telephone, with a
 * result/message pair.
 */
package com.evmezo.model.shiyong;

/**
 * 店面详情
 */
public class ShopDetailModel {
	private String address;
	private String businessHours;
	/**
	 * coordinate is a single String and is not split into parts here.
	 */
	private String coordinate;
	private String distance;
	private String name;
	/**
	 * shopId is spelled with a lower-case d, unlike shopID in ShiYongQuanModel and
	 * ApplyOrderDetail, so the accessor names differ between these classes.
	 */
	private int shopId;
	private String telephone;
	/**
	 * result defaults to false until setResult is called.
	 */
	private boolean result;
	private String message;

	public int getShopId() {
		return shopId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
