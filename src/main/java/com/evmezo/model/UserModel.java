/*
 * User returned by login, registration and login-state checks: member id, token, profile, source
 * and a tryer flag. result and shareOrderID have setters only.
 */
package com.evmezo.model;

/**
 * 用户（登录、注册、登录状态查询的返回）
 */
public class UserModel {
	private String headImgUrl;
	/**
	 * Boxed, so it stays null until set, and unboxing it while null throws.
	 */
	private Integer memberID;
	private String message;
	private String nickname;
	private int shareOrderID;
	private String source;
	private String token;
	private boolean result;
	private boolean tryer;

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public Integer getMemberID() {
		return memberID;
	}

	public void setMemberID(Integer memberID) {
		this.memberID = memberID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setShareOrderID(int shareOrderID) {
		this.shareOrderID = shareOrderID;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isTryer() {
		return tryer;
	}

	public void setTryer(boolean tryer) {
		this.tryer = tryer;
	}
}
