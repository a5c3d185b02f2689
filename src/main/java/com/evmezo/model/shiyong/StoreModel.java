/*
 * Serializable value holder for one store: address, distance text, name, telephone and an integer
 * shop id, each set and read through plain accessors with no checks.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 店面
 */
public class StoreModel implements Serializable {
	/**
	 * Fixed version id, so serialized stores keep loading while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	private String distance;
	private String name;
	private String telephone;
	private int shopId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
}
