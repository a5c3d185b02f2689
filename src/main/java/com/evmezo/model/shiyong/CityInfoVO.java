/*
 * Holds a city name and its districts as a list of strings that is created empty and filled
 * through getDistrictsList().
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其下的区县（地址选择用）
 */
public class CityInfoVO {
	private String name;
	private List<String> districtsList = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getDistrictsList() {
		return districtsList;
	}
}
