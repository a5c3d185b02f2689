// 应用Web API服务器的替身(stand-in for the app's web API server): 美人帮的话题、心得、问答、评论和点赞。
package com.evmezo.server;

import static com.evmezo.server.ApiState.contains;
import static com.evmezo.server.ApiState.fail;
import static com.evmezo.server.ApiState.img;
import static com.evmezo.server.ApiState.now;
import static com.evmezo.server.ApiState.obj;
import static com.evmezo.server.ApiState.ok;
import static com.evmezo.server.ApiState.page;
import static com.evmezo.server.ApiState.unlogin;

import com.evmezo.server.ApiServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the stand-in for the app's web API server for the community tab: the feed of posts
 * (domain "post") and questions (domain "question") by topic, topic groups and subscriptions (by
 * member, or by device when signed out), post and question details, answers, comments and votes.
 */
class CommunityApi {
	private static final int FEED_PAGE = 10, COMMENT_PAGE = 10, ANSWER_PAGE = 10, ANSWER_COMMENT_PAGE = 5;
	private final ApiState s;

	CommunityApi(ApiState s) {
		this.s = s;
	}

	Object call(String path, Req r) throws Exception {
		if (path.equals("/appweb/1.1/index")) {
			return index(r);
		}
		if (path.equals("/appweb/1.1/more_index") || path.equals("/appweb/1.1/newest_index")) {
			boolean newest = path.endsWith("newest_index");
			long endId = r.num("endId", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			long max = endId;
			for (JSONObject item : feed(r.num("topicId", 0), false)) {
				if (newest ? item.getLong("id") > endId : item.getLong("id") <= endId) {
					list.add(item);
					max = Math.max(max, item.getLong("id"));
				}
			}
			if (!newest) {
				list = page(list, r.num("page", 1), FEED_PAGE);
			}
			return obj("endId", String.valueOf(max), "records", items(list));
		}
		if (path.equals("/appweb/1.1/get_topic_groups")) {
			return topicGroups(r);
		}
		if (path.equals("/appweb/1.1/subscribe_topic") || path.equals("/appweb/1.1/unsubscribe_topic")) {
			JSONObject topic = topic(r.num("topicId", -1));
			if (topic == null) {
				return fail("话题不存在");
			}
			boolean add = path.endsWith("/subscribe_topic");
			if (!add && topic.optInt("default") == 1) {
				return fail("默认话题不能取消订阅");
			}
			Set<Long> mine = subscribed(r);
			if (add) {
				mine.add(topic.getLong("id"));
			} else {
				mine.remove(topic.getLong("id"));
			}
			return ok();
		}
		if (path.equals("/appweb/1.1/get_topic")) {
			JSONArray groups = new JSONArray();
			for (JSONObject g : s.topics) {
				groups.put(group(g, new HashSet<Long>()));
			}
			return groups;
		}
		if (path.equals("/appweb/1.1/post")) {
			return detail(r, "post");
		}
		if (path.equals("/appweb/1.1/question")) {
			return detail(r, "question");
		}
		if (path.equals("/appweb/1.1/get_post_comments")) {
			JSONObject post = item(r.num("id", -1), "post");
			return obj("commentList", post == null ? new JSONArray() : comments(post.getJSONArray("comments"), r.num("page", 1), COMMENT_PAGE));
		}
		if (path.equals("/appweb/1.1/more_answers")) {
			JSONObject q = item(r.num("id", -1), "question");
			return obj("answers", q == null ? new JSONArray() : answers(q, r.num("page", 1), -1));
		}
		if (path.equals("/appweb/1.1/more_answer_comments")) {
			JSONObject answer = answer(r.num("id", -1));
			return obj("commentList", answer == null ? new JSONArray()
					: comments(answer.getJSONArray("comments"), r.num("page", 1), ANSWER_COMMENT_PAGE));
		}
		if (path.startsWith("/question/") || path.startsWith("/post/") || path.startsWith("/aj/")) {
			JSONObject m = s.member(r);
			Object reply = m == null ? null : memberCall(path, r, m);
			return reply == null && m == null && knownMemberCall(path) ? unlogin() : reply;
		}
		return null;
	}

	private static boolean knownMemberCall(String path) {
		return path.matches("/question/(create_question|answer_question|add_answer_comment)\\.do"
				+ "|/post/add_post_comment\\.do|/aj/(postvote|answervote)\\.do");
	}

	private Object memberCall(String path, Req r, JSONObject m) throws Exception {
		long me = m.getLong("memberID");
		if (path.equals("/question/create_question.do")) {
			if (r.str("questionTitle").trim().equals("")) {
				return fail("请输入标题");
			}
			JSONArray chosen = new JSONArray();
			for (String id : r.str("chooseTopics").split(",")) {
				if (!id.trim().equals("") && topic(Long.parseLong(id.trim())) != null) {
					chosen.put(Long.parseLong(id.trim()));
				}
			}
			if (chosen.length() == 0) {
				return fail("请选择话题");
			}
			JSONObject q = obj("id", s.nextId(), "domain", "question", "title", r.str("questionTitle").trim(),
					"content", r.str("questionDetails"), "userId", me, "topics", chosen, "time", now(), "grade", 0,
					"views", 0, "answers", new JSONArray());
			if (!r.str("imageUrl").equals("")) {
				q.put("image", r.str("imageUrl"));
			}
			s.feed.add(q);
			return ok();
		}
		if (path.equals("/question/answer_question.do")) {
			JSONObject q = item(r.num("questionId", -1), "question");
			if (q == null) {
				return fail("问题不存在");
			}
			if (r.str("answerContent").trim().equals("")) {
				return fail("请输入回答");
			}
			q.getJSONArray("answers").put(obj("id", s.nextId(), "userId", me, "content", r.str("answerContent"),
					"time", now(), "votes", 0, "images", new JSONArray(r.all("imageUrl")), "comments", new JSONArray()));
			return ok();
		}
		if (path.equals("/question/add_answer_comment.do") || path.equals("/post/add_post_comment.do")) {
			boolean post = path.startsWith("/post/");
			JSONObject target = post ? item(r.num("id", -1), "post") : answer(r.num("id", -1));
			if (target == null) {
				return fail("内容不存在");
			}
			if (r.str("commentContent").trim().equals("")) {
				return fail("请输入评论");
			}
			JSONObject c = obj("id", String.valueOf(s.nextId()), "userId", me, "content", r.str("commentContent"),
					"time", now(), "replyComment", r.str("replyComment"));
			target.getJSONArray("comments").put(c);
			JSONObject reply = comment(c);
			reply.put("result", true);
			reply.put("message", "success");
			return reply;
		}
		if (path.equals("/aj/postvote.do") || path.equals("/aj/answervote.do")) {
			boolean post = path.equals("/aj/postvote.do");
			JSONObject target = post ? item(r.num("postId", -1), "post") : answer(r.num("answerId", -1));
			if (target == null) {
				return fail("内容不存在");
			}
			if (voted(target, me)) {
				return fail("您已经赞过了");
			}
			if (!target.has("voters")) {
				target.put("voters", new JSONArray());
			}
			target.getJSONArray("voters").put(me);
			target.put("votes", target.optLong("votes") + 1);
			return ok();
		}
		return null;
	}

	// ---------------------------------------------------------------- 话题

	private JSONObject topic(long id) {
		for (JSONObject g : s.topics) {
			if (g.optLong("id") == id) {
				return g;
			}
			for (JSONObject sub : subs(g)) {
				if (sub.optLong("id") == id) {
					return sub;
				}
			}
		}
		return null;
	}

	private static List<JSONObject> subs(JSONObject group) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = group.optJSONArray("sub");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** 会员(登录时)或设备订阅的话题，含默认话题 */
	private Set<Long> subscribed(Req r) {
		int memberId = r.num("memberID", -1);
		String key = memberId > 0 ? "m" + memberId : "d" + r.str("deviceCode");
		Set<Long> set = s.subscriptions.get(key);
		if (set == null) {
			set = new HashSet<Long>();
			s.subscriptions.put(key, set);
		}
		for (JSONObject g : s.topics) {
			for (JSONObject sub : subs(g)) {
				if (sub.optInt("default") == 1) {
					set.add(sub.optLong("id"));
				}
			}
		}
		return set;
	}

	private int followers(JSONObject topic) {
		int n = topic.optInt("fans");
		for (Set<Long> set : s.subscriptions.values()) {
			n += set.contains(topic.optLong("id")) && topic.optInt("default") != 1 ? 1 : 0;
		}
		return n;
	}

	private static JSONObject huatiZu(JSONObject topic, Set<Long> mine) throws JSONException {
		return obj("id", topic.getLong("id"), "title", topic.getString("title"), "content", topic.optString("content"),
				"image", img("topic", topic.getLong("id")), "subscribe", mine.contains(topic.getLong("id")) ? 1 : 0,
				"default", topic.optInt("default"));
	}

	private static JSONObject group(JSONObject g, Set<Long> mine) throws JSONException {
		JSONObject group = huatiZu(g, mine);
		JSONArray sub = new JSONArray();
		for (JSONObject each : subs(g)) {
			sub.put(huatiZu(each, mine));
		}
		group.put("subCategory", sub);
		return group;
	}

	private Object topicGroups(Req r) throws JSONException {
		Set<Long> mine = subscribed(r);
		JSONArray subscribes = new JSONArray(), suggests = new JSONArray(), records = new JSONArray();
		for (JSONObject g : s.topics) {
			for (JSONObject sub : subs(g)) {
				(mine.contains(sub.getLong("id")) ? subscribes : suggests).put(huatiZu(sub, mine));
			}
			records.put(group(g, mine));
		}
		JSONObject reply = ok();
		reply.put("subscribes", subscribes);
		reply.put("suggests", suggests);
		reply.put("records", records);
		return reply;
	}

	// ---------------------------------------------------------------- 首页

	/** 话题下的条目，新的在前；tops为true时只要置顶的，否则只要不置顶的 */
	private List<JSONObject> feed(long topicId, boolean tops) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : s.feed) {
			if ((topicId == 0 || contains(item.optJSONArray("topics"), topicId)) && item.optBoolean("top") == tops) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		return list;
	}

	private Object index(Req r) throws JSONException {
		int topicId = r.num("topicId", 0);
		List<JSONObject> records = feed(topicId, false);
		long endId = 0;
		for (JSONObject item : records) {
			endId = Math.max(endId, item.getLong("id"));
		}
		JSONObject reply = obj("endId", String.valueOf(endId), "rows", records.size(),
				"records", items(page(records, 1, FEED_PAGE)), "tops", items(feed(topicId, true)));
		if (topicId == 0) {
			JSONArray ad1 = new JSONArray();
			for (JSONObject ad : s.ads) {
				if (ad.getString("place").equals("meirenbang")) {
					JSONObject one = obj("type", ad.getString("type"), "link", ad.getString("link"), "img", img("ad", ad.getInt("id")));
					if (ad.getString("slot").equals("ad1")) {
						ad1.put(one);
					} else {
						reply.put("ad2", one);
					}
				}
			}
			reply.put("ad1", ad1);
			Set<Long> mine = subscribed(r);
			JSONArray topics = new JSONArray();
			for (JSONObject g : s.topics) {
				for (JSONObject sub : subs(g)) {
					if (mine.contains(sub.getLong("id"))) {
						topics.put(obj("id", sub.getLong("id"), "title", sub.getString("title")));
					}
				}
			}
			reply.put("topics", topics);
		} else {
			JSONObject t = topic(topicId);
			if (t != null) {
				reply.put("topic", obj("id", topicId, "title", t.getString("title"), "content", t.optString("content"),
						"followers", followers(t), "image", img("topic", topicId), "items", feed(topicId, false).size() + feed(topicId, true).size()));
			}
		}
		return reply;
	}

	private JSONArray items(List<JSONObject> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject item : list) {
			boolean question = item.getString("domain").equals("question");
			JSONArray replies = item.optJSONArray(question ? "answers" : "comments");
			JSONObject one = obj("id", String.valueOf(item.getLong("id")), "title", item.getString("title"),
					"content", item.optString("content").replaceAll("<[^>]*>", ""), "domain", item.getString("domain"),
					"time", item.optString("time"), "operate", question ? "提出了问题" : "分享了心得",
					"votes", item.optLong("votes"), "grade", item.optInt("grade"), "comments", replies == null ? 0 : replies.length(),
					"image", image(item));
			s.putAuthor(one, item.getLong("userId"));
			if (replies != null && replies.length() > 0) {
				// 最后回复的人
				long last = replies.getJSONObject(replies.length() - 1).getLong("userId");
				one.put("deputyName", s.name(last));
				one.put("deputyHeadimg", img("head", last));
			}
			array.put(one);
		}
		return array;
	}

	private static String image(JSONObject item) {
		if (item.has("image")) {
			return item.optString("image");
		}
		return item.optBoolean("img") ? img("post", item.optLong("id")) : "";
	}

	// ---------------------------------------------------------------- 详情

	private JSONObject item(long id, String domain) {
		for (JSONObject item : s.feed) {
			if (item.optLong("id") == id && item.optString("domain").equals(domain)) {
				return item;
			}
		}
		return null;
	}

	private JSONObject answer(long id) throws JSONException {
		for (JSONObject item : s.feed) {
			JSONArray answers = item.optJSONArray("answers");
			for (int i = 0; answers != null && i < answers.length(); i++) {
				if (answers.getJSONObject(i).getLong("id") == id) {
					return answers.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private static boolean voted(JSONObject target, long memberId) {
		return contains(target.optJSONArray("voters"), memberId);
	}

	private JSONObject comment(JSONObject c) throws JSONException {
		JSONObject one = obj("id", c.getString("id"), "content", c.optString("content"), "time", c.optString("time"));
		s.putAuthor(one, c.getLong("userId"));
		return one;
	}

	private JSONArray comments(JSONArray all, int pageIndex, int size) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		JSONArray array = new JSONArray();
		for (JSONObject c : page(list, pageIndex, size)) {
			array.put(comment(c));
		}
		return array;
	}

	private JSONObject answerJson(JSONObject a, long memberId) throws JSONException {
		JSONObject one = obj("id", String.valueOf(a.getLong("id")), "content", a.optString("content"), "time", a.optString("time"),
				"votes", a.optLong("votes"), "comments", a.getJSONArray("comments").length(),
				"deputyName", voted(a, memberId) ? 1 : 0, "imageList", a.optJSONArray("images") == null ? new JSONArray() : a.getJSONArray("images"),
				"commentList", comments(a.getJSONArray("comments"), 1, ANSWER_COMMENT_PAGE));
		s.putAuthor(one, a.getLong("userId"));
		return one;
	}

	/** 除精粹答案外的第pageIndex页 */
	private JSONArray answers(JSONObject q, int pageIndex, long memberId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = q.getJSONArray("answers");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") != q.optLong("summary", -1)) {
				list.add(all.getJSONObject(i));
			}
		}
		JSONArray array = new JSONArray();
		for (JSONObject a : page(list, pageIndex, ANSWER_PAGE)) {
			array.put(answerJson(a, memberId));
		}
		return array;
	}

	private Object detail(Req r, String domain) throws JSONException {
		JSONObject item = item(r.num("id", -1), domain);
		if (item == null) {
			return fail("error");
		}
		long me = r.num("memberID", -1);
		// 热度：浏览次数
		item.put("views", item.optLong("views") + 1);
		JSONObject reply = ok();
		reply.put("id", String.valueOf(item.getLong("id")));
		reply.put("title", item.getString("title"));
		reply.put("content", item.optString("content"));
		reply.put("time", item.optString("time"));
		reply.put("grade", item.optInt("grade"));
		reply.put("domain", item.getLong("views"));
		s.putAuthor(reply, item.getLong("userId"));
		if (domain.equals("post")) {
			reply.put("votes", item.optLong("votes"));
			reply.put("deputyName", voted(item, me) ? 1 : 0);
			reply.put("comments", item.getJSONArray("comments").length());
			reply.put("commentList", comments(item.getJSONArray("comments"), 1, COMMENT_PAGE));
			return reply;
		}
		reply.put("operate", image(item));
		reply.put("deputyName", 0);
		reply.put("comments", item.getJSONArray("answers").length());
		JSONObject summary = new JSONObject();
		JSONArray all = item.getJSONArray("answers");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") == item.optLong("summary", -1)) {
				summary = answerJson(all.getJSONObject(i), me);
			}
		}
		reply.put("summary", summary);
		reply.put("answers", answers(item, 1, me));
		return reply;
	}
}
