/*
 * Holds one delivery address split into name, province, city, district, zipcode, street text and
 * telephone, plus an id, a default marker and a result/message pair. It implements Serializable,
 * so whole instances can be written to an object stream or stored where serializable values are
 * required.
 */
package com.evmezo.model.shiyong;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressModel implements Serializable {
	/**
	 * Fixed at 1L, so adding or removing fields keeps this value and older serialized forms still
	 * load, with missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int addressID;
	private String name;
	private String province;
	private String city;
	private String district;
	private String zipcode;
	private String address;
	private String telephone;
	/**
	 * isDefault is an int rather than a boolean, so callers compare it with a number.
	 */
	private int isDefault;
	private String message;
	private boolean result;

	public int getAddressID() {
		return addressID;
	}

	public void setAddressID(int addressID) {
		this.addressID = addressID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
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
