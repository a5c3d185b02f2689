/*
 * Holds a goods title, an image string, detail text and a list of key/value rows, each row being
 * an inner DetailModel.
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetailModel {
	private String title;
	private String imgUrl;
	private String detail;
	/**
	 * DetailModel is non-static, so rows are made with detail.new DetailModel(); the list keeps
	 * insertion order and allows duplicate keys.
	 */
	private List<DetailModel> details = new ArrayList<DetailModel>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<DetailModel> getDetails() {
		return details;
	}

	/**
	 * 详情的一行
	 */
	public class DetailModel {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
