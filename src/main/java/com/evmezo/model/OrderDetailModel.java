/*
 * Serializable order detail for either a shop voucher or a mailed order: the shop fields describe
 * the voucher's shop and memberAddress the mailing address. Fields are public and set directly,
 * with getters for most; brief2, the express fields, memberAddress and message have none.
 * AddressVO is Serializable too, so the whole object can go into an Intent.
 */
package com.evmezo.model;

import java.io.Serializable;

/**
 * 订单详情（旧版界面用）：试用券（到店领取）或邮寄订单，接口 get_order_detail / get_post_order_detail 的回复
 */
public class OrderDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A String here, while OrderModel.Model holds orderID as an int.
	 */
	public String orderID;
	public int goodsID;
	public String imgUrl;
	public String brandName;
	public String goodsName;
	public String brief;
	/** 订单状态说明 */
	public String brief2;
	public String expressName;
	public String expressNumber;
	/** 邮寄订单的收货地址 */
	public AddressVO memberAddress;
	/** 试用券的门店 */
	public int shopID;
	public String shopName;
	public String address;
	public String distance;
	public String explain;
	/** 是否已设提醒 */
	public boolean rmind;
	public boolean result;
	public String message;

	public String getOrderID() {
		return orderID;
	}

	public int getGoodsID() {
		return goodsID;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getBrief() {
		return brief;
	}

	public int getShopID() {
		return shopID;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getExplain() {
		return explain;
	}

	public boolean isRmind() {
		return rmind;
	}

	public boolean isResult() {
		return result;
	}
}
