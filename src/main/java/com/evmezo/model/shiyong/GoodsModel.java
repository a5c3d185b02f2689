/*
 * Holds one page of trial goods: a total record count, the goods as inner Model entries and a list
 * of ads, plus a single ad and a ThemeModel. Both lists are created empty and have no setters, so
 * they are filled through their getters, while adModel and themeModel stay null until set. Each
 * Model describes one item with its id, image, name, brand, brief, flags, state codes, prices and
 * a select type. Model is non-static, so items are made with goods.new Model().
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 试用商品列表
 */
public class GoodsModel {
	/**
	 * totalRecords is set independently of items, so it need not equal items.size().
	 */
	private int totalRecords;
	private List<Model> items = new ArrayList<Model>();
	private List<GoodsAdModel> adItems = new ArrayList<GoodsAdModel>();
	private GoodsAdModel adModel;
	private ThemeModel themeModel;

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public List<Model> getItems() {
		return items;
	}

	public List<GoodsAdModel> getAdItems() {
		return adItems;
	}

	public GoodsAdModel getAdModel() {
		return adModel;
	}

	public void setAdModel(GoodsAdModel adModel) {
		this.adModel = adModel;
	}

	public ThemeModel getThemeModel() {
		return themeModel;
	}

	public void setThemeModel(ThemeModel themeModel) {
		this.themeModel = themeModel;
	}

	/**
	 * 一件商品
	 */
	public class Model {
		private int goodsID;
		private String imgUrl;
		private String name;
		private String brandName;
		private String brief;
		/**
		 * isNew and promotion are read through getIsNew and getPromotion rather than is-prefixed
		 * accessors; both default to false.
		 */
		private boolean isNew;
		/**
		 * state and goodsState are separate int codes, both 0 when unset.
		 */
		private int state;
		private String goodsPrice;
		private int goodsState;
		/**
		 * price and goodsPrice are both Strings and are set independently of each other.
		 */
		private String price;
		private boolean promotion;
		private String sampleDescription;
		/**
		 * selectType is an int code that defaults to 0.
		 */
		private int selectType;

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

		public String getGoodsPrice() {
			return goodsPrice;
		}

		public void setGoodsPrice(String goodsPrice) {
			this.goodsPrice = goodsPrice;
		}

		public int getGoodsState() {
			return goodsState;
		}

		public void setGoodsState(int goodsState) {
			this.goodsState = goodsState;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public boolean getPromotion() {
			return promotion;
		}

		public void setPromotion(boolean promotion) {
			this.promotion = promotion;
		}

		public String getSampleDescription() {
			return sampleDescription;
		}

		public void setSampleDescription(String sampleDescription) {
			this.sampleDescription = sampleDescription;
		}

		public int getSelectType() {
			return selectType;
		}

		public void setSelectType(int selectType) {
			this.selectType = selectType;
		}
	}
}
