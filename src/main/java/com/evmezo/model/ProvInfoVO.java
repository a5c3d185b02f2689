/*
 * A province with its cities keyed by name; the LinkedHashMap keeps insertion order, so iterating
 * cityMap yields cities in the order they were added.
 */
package com.evmezo.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 省份及其下的城市（旧版地址页的选择框用），城市按 city.json 的顺序
 */
public class ProvInfoVO {
	public String name;
	public HashMap<String, CityInfoVO> cityMap = new LinkedHashMap<String, CityInfoVO>();
}
