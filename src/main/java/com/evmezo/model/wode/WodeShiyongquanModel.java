/*
 * Holds one page of the user's trial coupon list: Model entries plus a result flag, message and
 * total count. items starts empty, has no setter, and getItems returns the list itself, so entries
 * added through it stay in this model.
 */
package com.evmezo.model.wode;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的试用券列表
 */
public class WodeShiyongquanModel {
	private List<Model> items = new ArrayList<Model>();
	private boolean result;
	private String message;
	private int totalRecords;

	public List<Model> getItems() {
		return items;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	/**
	 * 一张试用券
	 */
	public class Model {
		/**
		 * Same per-entry shape as an order list entry (ids, image, brief, state), but without the
		 * text status or the checkbox flag.
		 */
		private String orderID;
		private String goodsID;
		private String imgUrl;
		private String brief;
		/**
		 * state reads 0 until setState runs.
		 */
		private int state;

		public String getOrderID() {
			return orderID;
		}

		public void setOrderID(String orderID) {
			this.orderID = orderID;
		}

		public String getGoodsID() {
			return goodsID;
		}

		public void setGoodsID(String goodsID) {
			this.goodsID = goodsID;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getBrief() {
			return brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
