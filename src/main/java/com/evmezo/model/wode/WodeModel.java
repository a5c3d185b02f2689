/*
 * Holds the counters for the user's own page: pending pays, points and posts, notice and message
 * counts, point and score totals, plus a result flag and message. Every field defaults to zero,
 * false or null until set, and the setters accept any value, negatives included.
 */
package com.evmezo.model.wode;

/**
 * 我的页面计数
 */
public class WodeModel {
	private int waitPays;
	private int waitPoints;
	private int waitPosts;
	private int notices;
	private int messages;
	/**
	 * points and scores are long while the other counters are int, so these two can hold totals
	 * past Integer.MAX_VALUE.
	 */
	private long points;
	private long scores;
	private boolean result;
	private String message;

	public int getWaitPays() {
		return waitPays;
	}

	public void setWaitPays(int waitPays) {
		this.waitPays = waitPays;
	}

	public int getWaitPoints() {
		return waitPoints;
	}

	public void setWaitPoints(int waitPoints) {
		this.waitPoints = waitPoints;
	}

	public int getWaitPosts() {
		return waitPosts;
	}

	public void setWaitPosts(int waitPosts) {
		this.waitPosts = waitPosts;
	}

	public int getNotices() {
		return notices;
	}

	public void setNotices(int notices) {
		this.notices = notices;
	}

	public int getMessages() {
		return messages;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}

	public long getScores() {
		return scores;
	}

	public void setScores(long scores) {
		this.scores = scores;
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
}
