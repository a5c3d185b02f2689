/*
 * One page of vouchers or orders: selectType records which page (1, 2 or 3) was requested,
 * totalRecords the overall count and items only this page's entries.
 */
package com.evmezo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 试用券或订单的一页（旧版 UserActivity、IndexActivity 用）
 */
public class OrderModel {
	/** 所请求的分页(1、2、3) */
	public int selectType;
	private int totalRecords;
	/**
	 * No setter; filled through getItems.
	 */
	private List<Model> items = new ArrayList<Model>();

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public List<Model> getItems() {
		return items;
	}

	public static class Model {
		/**
		 * Held as an int, unlike the String orderID of OrderDetailModel.
		 */
		private int orderID;
		private int goodsID;
		private String imgUrl;
		private String brief;

		public int getOrderID() {
			return orderID;
		}

		public void setOrderID(int orderID) {
			this.orderID = orderID;
		}

		public int getGoodsID() {
			return goodsID;
		}

		public void setGoodsID(int goodsID) {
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
	}
}
