/*
 * One page of the community home feed: pinned entries in tops, regular entries in items, a list of
 * ads and a single ad, a list of topics and one topic. endId and totalRecords are paging values
 * kept as given. All lists start empty and have no setters, so they are filled through their
 * getters. Model is an inner, not static, class, so an instance can only be made from an
 * IndexModel instance, e.g. outer.new Model().
 */
package com.evmezo.model.meirenbang;

import com.evmezo.model.shiyong.GoodsAdModel;
import java.util.ArrayList;
import java.util.List;

/**
 * 美人帮首页
 */
public class IndexModel {
	/**
	 * Paging values stored as given; nothing here interprets them.
	 */
	private String endId;
	private int totalRecords;
	/**
	 * Entries placed ahead of the regular items, kept in their own list of the same Model type.
	 */
	private List<Model> tops = new ArrayList<Model>();
	private List<Model> items = new ArrayList<Model>();
	/**
	 * Ads use GoodsAdModel from the shiyong package; the list starts empty while adModel stays
	 * null until set.
	 */
	private List<GoodsAdModel> adItems = new ArrayList<GoodsAdModel>();
	private GoodsAdModel adModel;
	/**
	 * A list of TopicListModel beside one TopicModel; topic stays null until set.
	 */
	private List<TopicListModel> topics = new ArrayList<TopicListModel>();
	private TopicModel topic;

	public String getEndId() {
		return endId;
	}

	public void setEndId(String endId) {
		this.endId = endId;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public List<Model> getTops() {
		return tops;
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

	public List<TopicListModel> getTopics() {
		return topics;
	}

	public TopicModel getTopic() {
		return topic;
	}

	public void setTopic(TopicModel topic) {
		this.topic = topic;
	}

	/**
	 * 首页的一条（帖子或问答）
	 */
	public class Model {
		/**
		 * id and userId are Strings, unlike the long id of HuatiZuModel.
		 */
		private String id;
		private String title;
		private String content;
		private String domain;
		private String time;
		private String operate;
		/**
		 * votes and comments are long counts, grade an int.
		 */
		private long votes;
		private int grade;
		private long comments;
		/**
		 * userId, skin, age and image have setters only, so they are stored but cannot be read
		 * through this class.
		 */
		private String userId;
		private String name;
		private String headimg;
		private String skin;
		private String age;
		private String image;
		/**
		 * A second name and avatar pair, kept apart from name and headimg.
		 */
		private String deputyName;
		private String deputyHeadimg;
		/**
		 * Pinned flag, read through isZhiding.
		 */
		private boolean zhiding;

		public String getId() {
			return id;
		}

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

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getOperate() {
			return operate;
		}

		public void setOperate(String operate) {
			this.operate = operate;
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

		public void setImage(String image) {
			this.image = image;
		}

		public String getDeputyName() {
			return deputyName;
		}

		public void setDeputyName(String deputyName) {
			this.deputyName = deputyName;
		}

		public String getDeputyHeadimg() {
			return deputyHeadimg;
		}

		public void setDeputyHeadimg(String deputyHeadimg) {
			this.deputyHeadimg = deputyHeadimg;
		}

		public boolean isZhiding() {
			return zhiding;
		}

		public void setZhiding(boolean zhiding) {
			this.zhiding = zhiding;
		}
	}
}
