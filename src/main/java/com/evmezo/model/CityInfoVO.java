/*
 * A city name with its district names; the list starts empty so callers can add without a null
 * check.
 */
package com.evmezo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其下的区县（旧版地址页的选择框用）
 */
public class CityInfoVO {
	public String name;
	public List<String> districtsList = new ArrayList<String>();
}
