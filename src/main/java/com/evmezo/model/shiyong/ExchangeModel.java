/*
 * Holds the user's points and scores balances, a list of exchange tiers and a result/message pair;
 * each tier is an inner Model giving scores, money and points as ints.
 */
package com.evmezo.model.shiyong;

import java.util.ArrayList;
import java.util.List;

/**
 * 积点、积分兑换优惠券
 */
public class ExchangeModel {
	/**
	 * Tiers are non-static inner Model objects, made with exchange.new Model() and added through
	 * getExchangeRates(), since the list has no setter.
	 */
	private List<Model> exchangeRates = new ArrayList<Model>();
	/**
	 * Balances are long while tier values are int, so comparing the two widens the int.
	 */
	private long userPoints;
	private long userScores;
	private boolean result;
	private String message;

	public List<Model> getExchangeRates() {
		return exchangeRates;
	}

	public long getUserPoints() {
		return userPoints;
	}

	public void setUserPoints(long userPoints) {
		this.userPoints = userPoints;
	}

	public long getUserScores() {
		return userScores;
	}

	public void setUserScores(long userScores) {
		this.userScores = userScores;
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
	 * 一档兑换
	 */
	public class Model {
		private int scores;
		private int money;
		private int points;

		public int getScores() {
			return scores;
		}

		public void setScores(int scores) {
			this.scores = scores;
		}

		public int getMoney() {
			return money;
		}

		public void setMoney(int money) {
			this.money = money;
		}

		public int getPoints() {
			return points;
		}

		public void setPoints(int points) {
			this.points = points;
		}
	}
}
