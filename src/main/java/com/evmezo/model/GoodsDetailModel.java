/*
 * Goods detail reply combining the product, its claim state, remaining count and validity,
 * parameter rows, the claim options, the nearest shop and notices. Product fields go through
 * accessors while claim and shop fields are public and read directly. details and noticeList start
 * as empty lists, and details has no setter, so it is filled through getDetails.
 */
package com.evmezo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情（旧版 InfoActivity、PrivilegeActivity 用）：商品、申领状态、领取方式、最近的门店和注意事项
 */
public class GoodsDetailModel {
	private int goodsID;
	private String name;
	private String imgUrl;
	private String smallImgUrl;
	/** 0 尚未申领 */
	private int state;
	/** 有效期 */
	private String date;
	/** 剩余份数 */
	private int number;
	/**
	 * No setter, so this list instance never changes; rows are added through getDetails.
	 */
	private List<DetailModel> details = new ArrayList<DetailModel>();
	private boolean result;
	/** 1 可付邮领取 */
	public int typeOfPost;
	/** 1 可到店领取 */
	public int typeOfSelf;
	public int shopId;
	/**
	 * Name and address default to empty strings so they can be shown before being set; distance
	 * and telephone stay null until set.
	 */
	public String shopName = "";
	public String shopAddress = "";
	public String shopDistance;
	public String shopTelephone;
	/** 提供该商品的门店数 */
	public int shopCount;
	/** 申领流程图 */
	public String processUrl;
	/** 门店广告图，没有为空 */
	public String shopAdImgUrl;
	/**
	 * Notice lines; empty when none are given.
	 */
	public List<String> noticeList = new ArrayList<String>();

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<DetailModel> getDetails() {
		return details;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	/** 产品参数（分类、产地、规格、保质期、适用肤质、功效） */
	public static class DetailModel {
		/**
		 * One parameter row as a label and its value.
		 */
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
