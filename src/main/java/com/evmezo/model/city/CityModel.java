/*
 * One city with a numeric id, display name and pinyin spelling, held as a plain bean with a getter
 * and setter for every field.
 */
package com.evmezo.model.city;

/**
 * 城市
 */
public class CityModel {
	private int cityId;
	private String cityName;
	private String cityPinyin;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityPinyin() {
		return cityPinyin;
	}

	public void setCityPinyin(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}
}
