/*
 * One page of trial goods: totalRecords is the overall count while items holds only this page, so
 * totalRecords can exceed items.size(). The items list starts empty and has no setter, so it is
 * filled through getItems.
 */
package com.evmezo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 试用商品的一页（旧版 IndexActivity 与 IndexDaAdapter、IndexXiaoAdapter 用）
 */
public class GoodsModel {
	private int totalRecords;
	/**
	 * No setter; entries are appended to the list returned by getItems.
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

	/**
	 * One goods entry; state and goodsState are separate int flags, and storeName is set only when
	 * browsing by distance.
	 */
	public static class Model {
		private int goodsID;
		private String imgUrl;
		private String name;
		private String brandName;
		private String brief;
		/**
		 * Read through getIsNew, not isNew, so the accessor pair is getIsNew and setIsNew.
		 */
		private boolean isNew;
		/** 0 尚未申请 */
		private int state;
		/** 1 已过期 */
		private int goodsState;
		/** 附近的门店（按距离浏览时） */
		private String storeName;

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

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBrandName() {
			return brandName;
		}

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public String getBrief() {
			return brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}

		public boolean getIsNew() {
			return isNew;
		}

		public void setIsNew(boolean isNew) {
			this.isNew = isNew;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getGoodsState() {
			return goodsState;
		}

		public void setGoodsState(int goodsState) {
			this.goodsState = goodsState;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}
	}
}
