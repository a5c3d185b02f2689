/*
 * Maps String keys to CityInfoVO entries under a province name; putting a key that is already
 * present replaces the earlier city.
 */
package com.evmezo.model.shiyong;

import java.util.HashMap;

/**
 * 省份及其下的城市（地址选择用）
 */
public class ProvInfoVO {
	private String name;
	private HashMap<String, CityInfoVO> cityMap = new HashMap<String, CityInfoVO>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashMap<String, CityInfoVO> getCityMap() {
		return cityMap;
	}
}
