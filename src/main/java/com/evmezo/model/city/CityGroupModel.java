/*
 * Cities sharing one initial letter: group is the letter heading and body its cities. The body
 * list starts empty and can be replaced whole through setBody.
 */
package com.evmezo.model.city;

import java.util.ArrayList;
import java.util.List;

/**
 * 按拼音首字母分组的城市
 */
public class CityGroupModel {
	private String group;
	private List<CityModel> body = new ArrayList<CityModel>();

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<CityModel> getBody() {
		return body;
	}

	public void setBody(List<CityModel> body) {
		this.body = body;
	}
}
