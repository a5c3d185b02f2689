/*
 * Device registration reply: a success flag and message, an update URL, and a cover ad id and
 * image URL. result and message have setters only, so they are stored but cannot be read through
 * this class.
 */
package com.evmezo.model;

/**
 * 设备登记的返回：升级地址和封面广告
 */
public class DeviceModel {
	private String updateUrl;
	private boolean result;
	private String message;
	private int coverAdID;
	private String coverAdUrl;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCoverAdID() {
		return coverAdID;
	}

	public void setCoverAdID(int coverAdID) {
		this.coverAdID = coverAdID;
	}

	public String getCoverAdUrl() {
		return coverAdUrl;
	}

	public void setCoverAdUrl(String coverAdUrl) {
		this.coverAdUrl = coverAdUrl;
	}
}
