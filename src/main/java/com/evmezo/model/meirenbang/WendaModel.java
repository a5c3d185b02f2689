/*
 * Holds one question with its author fields, a success flag and a message, an optional summary
 * answer and a list of answers. Each answer is an inner Model with its own author fields, comment
 * list, image strings and two public paging fields. Model is a non-static inner class, so creating
 * one needs an existing WendaModel, as in wenda.new Model(), and each answer keeps a reference to
 * that outer object. The answers list is created at construction and has no setter, so answers are
 * added through getAnswers().
 */
package com.evmezo.model.meirenbang;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答详情
 */
public class WendaModel {
	private String id;
	private String title;
	private String content;
	private long domain;
	private String time;
	private int grade;
	private long comments;
	private String operate;
	private String userId;
	private String name;
	private String headimg;
	private String skin;
	private String age;
	/**
	 * result defaults to false, unlike the list models that start at true, so a success has to be
	 * set explicitly.
	 */
	private boolean result;
	private String message;
	private int deputyName;
	/**
	 * summary is a single answer of the same Model type and stays null until setSummary is called.
	 */
	private Model summary;
	private List<Model> answers = new ArrayList<Model>();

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

	public long getDomain() {
		return domain;
	}

	public void setDomain(long domain) {
		this.domain = domain;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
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

	public void setDeputyName(int deputyName) {
		this.deputyName = deputyName;
	}

	public Model getSummary() {
		return summary;
	}

	public void setSummary(Model summary) {
		this.summary = summary;
	}

	/**
	 * Returns the live list, not a copy, so additions and removals by the caller change this
	 * object.
	 */
	public List<Model> getAnswers() {
		return answers;
	}

	/**
	 * 回答
	 */
	public class Model {
		private String id;
		private String content;
		private String time;
		private long votes;
		private long comments;
		private String userId;
		private String name;
		private String headimg;
		private String skin;
		private String age;
		private int deputyName;
		private boolean isjingcui;
		/**
		 * Comment list for this answer, created empty; getItems returns this same instance, so
		 * later comment pages can be appended to it in place.
		 */
		private List<CommentModel> items = new ArrayList<CommentModel>();
		/**
		 * Image strings for the answer; the list is empty rather than null when none are added.
		 */
		private List<String> imageList = new ArrayList<String>();
		/** 在列表中的位置 */
		public int index;
		/** 已取到的评论页，第一页随问答一起返回 */
		public int page = 1;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public int getDeputyName() {
			return deputyName;
		}

		public void setDeputyName(int deputyName) {
			this.deputyName = deputyName;
		}

		public boolean isIsjingcui() {
			return isjingcui;
		}

		public void setIsjingcui(boolean isjingcui) {
			this.isjingcui = isjingcui;
		}

		public List<CommentModel> getItems() {
			return items;
		}

		public List<String> getImageList() {
			return imageList;
		}
	}
}
