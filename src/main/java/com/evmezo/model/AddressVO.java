/*
 * Serializable holder of one delivery address with public fields and no behaviour, so it can
 * travel in an Intent and inside OrderDetailModel.
 */
package com.evmezo.model;

import java.io.Serializable;

/**
 * 收货地址（旧版地址页用，字段即接口的 addressID、name、province、city、district、zipcode、address、telephone）
 */
public class AddressVO implements Serializable {
	private static final long serialVersionUID = 1L;
	public int addressID;
	public String name;
	/** 省 */
	public String prov;
	public String city;
	/** 区县 */
	public String area;
	public String postCode;
	/** 详细地址 */
	public String subAddr;
	public String phone;
}
