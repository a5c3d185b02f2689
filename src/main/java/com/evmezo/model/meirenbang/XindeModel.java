/*
 * Holds one post's title, content, time, counters, author fields, grade, domain, success flag and
 * message, plus a list of CommentModel entries. The scalar fields go through plain accessors. The
 * comment list is created empty and has no setter, so comments are added through getItems().
 */
package com.evmezo.model.meirenbang;

import java.util.ArrayList;
import java.util.List;

/**
 * 心得（帖子）详情
 */
public class XindeModel {
	private String id;
	private String title;
	private String content;
	private String time;
	/**
	 * votes and comments are long counters that default to 0.
	 */
	private long votes;
	private int grade;
	private long comments;
	private String userId;
	private String name;
	private String headimg;
	private String skin;
	private String age;
	/**
	 * result starts false, so a caller must set it to mark success.
	 */
	private boolean result;
	private String message;
	private long domain;
	private int deputyName;
	/**
	 * getItems returns this same list, so appending a later page of comments grows it in place
	 * rather than replacing it.
	 */
	private List<CommentModel> items = new ArrayList<CommentModel>();

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getVotes() {
		return votes;
	}

	public void setVotes(long votes) {
		this.votes = votes;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public long getComments() {
		return comments;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getDomain() {
		return domain;
	}

	public void setDomain(long domain) {
		this.domain = domain;
	}

	public int getDeputyName() {
		return deputyName;
	}

	public void setDeputyName(int deputyName) {
		this.deputyName = deputyName;
	}

	public List<CommentModel> getItems() {
		return items;
	}
}
