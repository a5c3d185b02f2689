/*
 * Holds the orders awaiting payment confirmation, a lastFee amount and a result/message pair; each
 * order is an inner Model with a goods name, order id and total fee.
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 待付款订单的确认
 */
public class ConfimOrderModel {
	/**
	 * Model is non-static, so entries are built with confirm.new Model(); the list has no setter
	 * and is filled through getOrders().
	 */
	private List<Model> orders = new ArrayList<Model>();
	private double lastFee;
	private boolean result;
	private String message;

	public List<Model> getOrders() {
		return orders;
	}

	public double getLastFee() {
		return lastFee;
	}

	public void setLastFee(double lastFee) {
		this.lastFee = lastFee;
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

	/**
	 * 一笔订单
	 */
	public class Model {
		private String goodsName;
		/**
		 * orderID is a String here, while ApplyFufeiOrderDetailModel keeps its orderID as an int.
		 */
		private String orderID;
		private double totalFee;

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public String getOrderID() {
			return orderID;
		}

		public void setOrderID(String orderID) {
			this.orderID = orderID;
		}

		public double getTotalFee() {
			return totalFee;
		}

		public void setTotalFee(double totalFee) {
			this.totalFee = totalFee;
		}
	}
}
