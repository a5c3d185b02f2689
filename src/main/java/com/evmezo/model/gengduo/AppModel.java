/*
 * Recommended app with id, image URL, page URL and name. appID has only a setter, so the id is
 * stored but cannot be read through this class.
 */
package com.evmezo.model.gengduo;

/**
 * 推荐应用
 */
public class AppModel {
	private String appID;
	private String img;
	private String browseUrl;
	private String name;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBrowseUrl() {
		return browseUrl;
	}

	public void setBrowseUrl(String browseUrl) {
		this.browseUrl = browseUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
