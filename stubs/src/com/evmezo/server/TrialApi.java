// 应用Web API服务器的替身(stand-in for the app's web API server): 试用、订单、试用券、优惠券和地址。
package com.evmezo.server;

import static com.evmezo.server.ApiState.HOST;
import static com.evmezo.server.ApiState.array;
import static com.evmezo.server.ApiState.contains;
import static com.evmezo.server.ApiState.distanceText;
import static com.evmezo.server.ApiState.esc;
import static com.evmezo.server.ApiState.fail;
import static com.evmezo.server.ApiState.find;
import static com.evmezo.server.ApiState.img;
import static com.evmezo.server.ApiState.meters;
import static com.evmezo.server.ApiState.money;
import static com.evmezo.server.ApiState.now;
import static com.evmezo.server.ApiState.obj;
import static com.evmezo.server.ApiState.ok;
import static com.evmezo.server.ApiState.page;
import static com.evmezo.server.ApiState.today;
import static com.evmezo.server.ApiState.unlogin;

import com.evmezo.server.ApiServer.Reply;
import com.evmezo.server.ApiServer.Req;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the stand-in for the app's web API server under /apptry/1.1/ (and /appweb/1.1/my):
 * cities, goods, stores, themes, in-store vouchers ("store" orders: state 0 unused, 1 used, 4
 * commented), paid orders ("post" orders: state 1 waiting for payment, 4 paid and shipped, 5
 * received), coupons (status 0 usable, 1 used, 2 expired), addresses and the pay pages
 * (wap_pay?memberID=&token=&orderIDs= links to pay_callback, which redirects to
 * skinpp:{"result":..,"goodsName":..,"orderID":..}; as a billing stand-in it answers unpaid, and its
 * confirm pays and ships the orders only while a test has called ApiServer.setPaymentAccepted(true)).
 */
class TrialApi {
	private static final String API = "/apptry/1.1/";
	/** 要登录(memberID和token)的请求 */
	private static final List<String> MEMBER_CALLS = Arrays.asList("my", "get_apply_order_detail", "apply_order",
			"use_order", "change_shop", "view_order_cash_code", "share_goods", "comment_goods", "get_order_list",
			"get_order_detail", "get_user_post_orders", "get_post_order_detail", "get_post_apply_order_detail",
			"place_an_order", "confirm_order", "finish_order", "get_member_addresses", "save_member_address",
			"delete_member_address", "get_user_coupon", "bind_coupon", "get_exchange", "exchange_coupon", "set_notification");
	private final ApiState s;

	TrialApi(ApiState s) throws JSONException {
		this.s = s;
		for (JSONObject o : s.orders) {
			if (o.getString("kind").equals("post")) {
				JSONObject g = goods(o.getInt("goodsID"));
				JSONObject address = find(s.addresses, "addressID", o.optInt("addressID"));
				price(o, g, 0);
				o.put("address", address == null ? null : new JSONObject(address.toString()));
				o.put("events", new JSONArray().put(obj("time", o.getString("time"), "context", "订单已提交")));
				if (o.getInt("state") >= 4) {
					ship(o, o.optString("paidAt", o.getString("time")));
				}
			}
		}
	}

	Object call(String path, Req r) throws Exception {
		// 旧版的商品详情页地址(apptry/prod_info)同apptry/1.1/prod_info
		if (!path.startsWith(API) && !path.equals("/appweb/1.1/my") && !path.equals("/apptry/prod_info")) {
			return null;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("get_city_list")) {
			return array(s.cities);
		}
		if (name.equals("get_current_city")) {
			String city = r.str("name").replace("市", "").trim();
			for (JSONObject c : s.cities) {
				if (c.getString("name").equals(city)) {
					return c;
				}
			}
			return find(s.cities, "cityID", 1);
		}
		if (name.equals("get_category_list")) {
			return array(s.categories);
		}
		if (name.equals("get_goods_list3")) {
			return goodsList(r);
		}
		if (name.equals("theme_stores")) {
			return themeStores(r);
		}
		if (name.equals("get_goods_detail2")) {
			return goodsDetail(r.num("goodsID", -1));
		}
		if (name.equals("get_goods_detail")) {
			JSONObject g = goods(r.num("goodsID", -1));
			return g == null ? fail("商品不存在") : fullDetail(g, r.num("memberID", -1), r.num("cityID", -1), r.str("coordinate"));
		}
		if (name.equals("get_goods_comments")) {
			JSONObject g = goods(r.num("goodsID", -1));
			JSONArray comments = g == null ? null : g.optJSONArray("comments");
			return comments == null ? new JSONArray() : comments;
		}
		if (name.equals("prod_info")) {
			return prodInfo(r.num("goodsID", -1));
		}
		if (name.equals("get_shop_list")) {
			return shopList(r);
		}
		if (name.equals("get_shop_detail")) {
			JSONObject shop = find(s.shops, "shopId", r.num("shopID", -1));
			return shop == null ? fail("门店不存在") : shopDetail(shop, r.str("coordinate"));
		}
		if (name.equals("get_event_code2")) {
			JSONObject t = codeTheme(r.str("eventCode"));
			if (t == null) {
				return fail("特权码无效");
			}
			JSONObject reply = ok();
			reply.put("themeID", String.valueOf(t.getInt("themeID")));
			return reply;
		}
		if (name.equals("get_event_code")) {
			// 特权码解锁的专题里，本城市第一个未结束的商品
			JSONObject t = codeTheme(r.str("eventCode"));
			if (t == null) {
				return fail("特权码无效");
			}
			int cityId = r.num("cityID", -1);
			for (JSONObject g : s.goods) {
				if (contains(t.optJSONArray("goods"), g.getInt("id")) && !expired(g)
						&& (cityId <= 0 || contains(g.optJSONArray("cities"), cityId))) {
					return fullDetail(g, r.num("memberID", -1), cityId, r.str("coordinate"));
				}
			}
			return fail("本城市没有该特权码的试用");
		}
		if (name.equals("get_app_list")) {
			JSONArray apps = new JSONArray();
			for (JSONObject a : s.apps) {
				apps.put(obj("appID", a.getString("appID"), "name", a.getString("name"),
						"browseUrl", a.getString("browseUrl"), "img", img("app", a.getString("appID"))));
			}
			return apps;
		}
		if (name.equals("express")) {
			return express(r.num("orderID", -1));
		}
		if (name.equals("wap_pay")) {
			return payPage(r);
		}
		if (name.equals("pay_callback")) {
			return payCallback(r);
		}
		if (!MEMBER_CALLS.contains(name)) {
			return null;
		}
		JSONObject m = s.member(r);
		if (m == null) {
			return unlogin();
		}
		return memberCall(name, r, m);
	}

	private Object memberCall(String name, Req r, JSONObject m) throws Exception {
		if (name.equals("my")) {
			return wode(m);
		}
		if (name.equals("get_apply_order_detail")) {
			return applyDetail(r, m);
		}
		if (name.equals("apply_order")) {
			return applyOrder(r, m);
		}
		if (name.equals("use_order")) {
			JSONObject o = order(r, m, "store");
			if (o == null || o.getInt("state") != 0 || expired(goods(o.getInt("goodsID")))) {
				return fail("该试用券不可使用");
			}
			JSONObject reply = ok();
			reply.put("orderID", String.valueOf(o.getInt("orderID")));
			return reply;
		}
		if (name.equals("change_shop")) {
			JSONObject o = order(r, m, "store");
			JSONObject shop = find(s.shops, "shopId", r.num("shopID", -1));
			if (o == null || o.getInt("state") != 0 || shop == null
					|| !contains(goods(o.getInt("goodsID")).optJSONArray("shops"), shop.getInt("shopId"))) {
				return fail("不能更换到该门店");
			}
			o.put("shopID", shop.getInt("shopId"));
			return shopDetail(shop, r.str("coordinate"));
		}
		if (name.equals("view_order_cash_code")) {
			return cashCode(r, m);
		}
		if (name.equals("share_goods")) {
			JSONObject o = order(r, m, null);
			if (o == null) {
				return fail("订单不存在");
			}
			if (!o.optBoolean("shared")) {
				// 分享一次得10集点
				o.put("shared", true);
				m.put("points", m.optLong("points") + 10);
			}
			return ok();
		}
		if (name.equals("comment_goods")) {
			return commentGoods(r, m);
		}
		if (name.equals("get_order_list")) {
			return orderList(r, m);
		}
		if (name.equals("set_notification")) {
			JSONObject o = order(r, m, "store");
			if (o == null) {
				return fail("订单不存在");
			}
			o.put("remind", true);
			return ok();
		}
		if (name.equals("get_order_detail")) {
			JSONObject o = order(r, m, "store");
			return o == null ? fail("error") : voucher(o, "");
		}
		if (name.equals("get_user_post_orders")) {
			return postOrders(r, m);
		}
		if (name.equals("get_post_order_detail")) {
			JSONObject o = order(r, m, "post");
			return o == null ? fail("error") : postOrderDetail(o);
		}
		if (name.equals("get_post_apply_order_detail")) {
			return postApplyDetail(r, m);
		}
		if (name.equals("place_an_order")) {
			return placeOrder(r, m);
		}
		if (name.equals("confirm_order") || name.equals("finish_order")) {
			return pay(name, r, m);
		}
		if (name.equals("get_member_addresses")) {
			return array(addresses(m));
		}
		if (name.equals("save_member_address")) {
			return saveAddress(r, m);
		}
		if (name.equals("delete_member_address")) {
			return deleteAddress(r, m);
		}
		if (name.equals("get_user_coupon")) {
			JSONArray list = new JSONArray();
			for (JSONObject c : s.coupons) {
				if (c.getLong("memberID") == m.getLong("memberID")) {
					list.put(coupon(c));
				}
			}
			return list;
		}
		if (name.equals("bind_coupon")) {
			return bindCoupon(r, m);
		}
		if (name.equals("get_exchange")) {
			JSONObject reply = ok();
			reply.put("exchangeRates", array(s.rates));
			reply.put("userPoints", m.optLong("points"));
			reply.put("userScores", m.optLong("scores"));
			return reply;
		}
		if (name.equals("exchange_coupon")) {
			return exchange(r, m);
		}
		return null;
	}

	// ---------------------------------------------------------------- 商品

	JSONObject goods(long id) {
		return find(s.goods, "id", id);
	}

	private static boolean expired(JSONObject g) {
		return g == null || g.optString("end").compareTo(today()) < 0;
	}

	/** 需要特权码的专题 */
	private JSONObject privilegeTheme(JSONObject g) {
		for (JSONObject t : s.themes) {
			if (!t.optString("eventCode").equals("") && contains(t.optJSONArray("goods"), g.optInt("id"))) {
				return t;
			}
		}
		return null;
	}

	private JSONObject orderOf(long memberId, long goodsId) {
		for (JSONObject o : s.orders) {
			if (o.optLong("memberID") == memberId && o.optLong("goodsID") == goodsId) {
				return o;
			}
		}
		return null;
	}

	private int applied(JSONObject g) {
		int n = g.optInt("applied");
		for (JSONObject o : s.orders) {
			if (o.optInt("goodsID") == g.optInt("id")) {
				n++;
			}
		}
		return n;
	}

	private static String expiry(JSONObject g) {
		return "有效期至" + g.optString("end");
	}

	private JSONObject goodsItem(JSONObject g, long memberId) throws JSONException {
		return obj("goodsID", g.getInt("id"), "imgUrl", img("goods", g.getInt("id")), "name", g.getString("name"),
				"brandName", g.getString("brand"), "brief", "已有" + applied(g) + "人申请", "new", g.optBoolean("new"),
				"state", orderOf(memberId, g.getInt("id")) == null ? 0 : 1,
				"goodsState", g.optInt("stock") <= 0 ? 1 : 0, "price", "￥" + money(g.optDouble("price")),
				"goodsPrice", "￥" + money(g.optDouble("value")), "promotion", g.optBoolean("top"),
				"sampleDescription", g.optString("sample"), "selectType", g.getInt("type"));
	}

	/** 城市里(cityId不大于0时所有城市)提供该商品的门店 */
	private List<JSONObject> shopsOf(JSONObject g, int cityId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject shop : s.shops) {
			if (g != null && contains(g.optJSONArray("shops"), shop.optInt("shopId")) && (cityId <= 0 || shop.optInt("cityID") == cityId)) {
				list.add(shop);
			}
		}
		return list;
	}

	/** 商品在城市里最近的门店(没有坐标时为第一家)，没有时null */
	private JSONObject nearestShop(JSONObject g, int cityId, String coordinate) {
		JSONObject best = null;
		double bestMeters = Double.MAX_VALUE;
		for (JSONObject shop : shopsOf(g, cityId)) {
			double m = meters(coordinate, shop.optString("coordinate"));
			if (best == null || (m >= 0 && m < bestMeters)) {
				best = shop;
				bestMeters = m < 0 ? Double.MAX_VALUE : m;
			}
		}
		return best;
	}

	/** 特权码对应的专题，没有时null */
	private JSONObject codeTheme(String code) {
		for (JSONObject t : s.themes) {
			if (!t.optString("eventCode").equals("") && t.optString("eventCode").equalsIgnoreCase(code.trim())) {
				return t;
			}
		}
		return null;
	}

	private Object goodsList(Req r) throws Exception {
		final int cityId = r.num("cityID", 1);
		final int type = r.num("selectType", 1);
		final int category = r.num("categoryID", -1);
		final String coordinate = r.str("coordinate");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : s.goods) {
			if (contains(g.optJSONArray("cities"), cityId) && !expired(g) && privilegeTheme(g) == null
					&& (type == 1 || g.getInt("type") == type) && (category < 0 || g.getInt("cat") == category)) {
				list.add(g);
			}
		}
		final int sort = r.num("sort", 0);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				switch (sort) {
				case 1: // 最新发布
					return b.optInt("id") - a.optInt("id");
				case 2: // 人气最高
					return applied(b) - applied(a);
				case 3: // 离我最近
					return Double.compare(distance(a), distance(b));
				case 4: // 价格最低
					return Double.compare(a.optDouble("price"), b.optDouble("price"));
				case 5: // 价值最高
					return Double.compare(b.optDouble("value"), a.optDouble("value"));
				default: // 置顶在前
					return (b.optBoolean("top") ? 1 : 0) - (a.optBoolean("top") ? 1 : 0);
				}
			}

			private double distance(JSONObject g) {
				JSONObject shop = nearestShop(g, cityId, coordinate);
				double m = shop == null ? -1 : meters(coordinate, shop.optString("coordinate"));
				return m < 0 ? Double.MAX_VALUE : m;
			}
		});
		JSONObject reply = obj("totalRecords", list.size());
		JSONArray items = new JSONArray();
		for (JSONObject g : page(list, r.num("pageIndex", 1), r.num("pageSize", 20))) {
			JSONObject shop = nearestShop(g, cityId, coordinate);
			items.put(goodsItem(g, r.num("memberID", -1)).put("storeName", shop == null ? "" : shop.getString("name")));
		}
		reply.put("goodsInfo", items);
		JSONArray ad1 = new JSONArray();
		for (JSONObject ad : s.ads) {
			if (ad.getString("place").equals("shiyong") && ad.getInt("cityID") == cityId) {
				JSONObject one = obj("type", ad.getString("type"), "link", ad.getString("link"), "img", img("ad", ad.getInt("id")));
				if (ad.getString("slot").equals("ad1")) {
					ad1.put(one);
				} else {
					reply.put("ad2", one);
				}
			}
		}
		reply.put("ad1", ad1);
		return reply;
	}

	private Object themeStores(Req r) throws Exception {
		JSONObject t = find(s.themes, "themeID", r.num("themeID", -1));
		if (t == null) {
			return fail("专题不存在");
		}
		int cityId = r.num("cityID", 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : s.goods) {
			if (contains(t.optJSONArray("goods"), g.getInt("id")) && contains(g.optJSONArray("cities"), cityId)) {
				list.add(g);
			}
		}
		JSONArray items = new JSONArray();
		for (JSONObject g : page(list, r.num("pageIndex", 1), r.num("pageSize", 20))) {
			items.put(goodsItem(g, r.num("memberID", -1)));
		}
		return obj("totalRecords", list.size(), "goodsInfo", items, "theme", obj("content", t.getString("content"),
				"status", t.optBoolean("status"), "adImg", img("theme", t.getInt("themeID"))));
	}

	private JSONObject info(JSONObject g) throws JSONException {
		JSONObject info = new JSONObject(g.optJSONObject("info") == null ? "{}" : g.getJSONObject("info").toString());
		info.put("品牌", g.getString("brand"));
		info.put("价值", "￥" + money(g.optDouble("value")));
		info.put("剩余数量", String.valueOf(Math.max(0, g.optInt("stock"))));
		info.put("截止日期", g.optString("end"));
		return info;
	}

	private Object goodsDetail(int id) throws JSONException {
		JSONObject g = goods(id);
		if (g == null) {
			return fail("商品不存在");
		}
		return obj("title", g.getString("name"), "imgUrl", img("goods", id), "detail", g.optString("sample"), "info", info(g));
	}

	/** 旧版的商品详情：会员的申领状态、领取方式、城市里最近的门店、注意事项和参数 */
	private JSONObject fullDetail(JSONObject g, long memberId, int cityId, String coordinate) throws JSONException {
		int id = g.getInt("id");
		boolean post = g.getInt("type") == 2;
		JSONObject shop = nearestShop(g, cityId, coordinate);
		JSONArray notices = new JSONArray().put(g.optString("sample")).put("每位会员限申请一次");
		notices.put(post ? "体验费￥" + money(g.optDouble("price")) + "，邮费￥" + money(g.optDouble("postage", 0)) + "，付款后寄出"
				: "申请成功后请于15天内到所选门店扫描二维码，凭兑换码领取，过期作废");
		if (privilegeTheme(g) != null) {
			notices.put("凭特权码申请");
		}
		JSONObject category = find(s.categories, "categoryID", g.optInt("cat"));
		JSONArray details = new JSONArray().put(obj("key", "分类", "value", category == null ? "" : category.getString("name")));
		JSONObject info = g.optJSONObject("info");
		JSONArray names = info == null ? null : info.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			details.put(obj("key", names.getString(i), "value", info.getString(names.getString(i))));
		}
		JSONObject reply = ok();
		reply.put("goodsID", id);
		reply.put("name", g.getString("name"));
		reply.put("imgUrl", img("goods", id));
		reply.put("smallImgUrl", img("goods", id));
		reply.put("state", orderOf(memberId, id) == null ? 0 : 1);
		reply.put("date", expiry(g));
		reply.put("number", Math.max(0, g.optInt("stock")));
		reply.put("typeOfPost", post ? 1 : 0);
		reply.put("typeOfSelf", post ? 0 : 1);
		reply.put("shopId", shop == null ? 0 : shop.getInt("shopId"));
		reply.put("shopName", shop == null ? "" : shop.getString("name"));
		reply.put("shopAddress", shop == null ? "" : shop.getString("address"));
		reply.put("shopDistance", shop == null ? "" : distanceText(coordinate, shop.optString("coordinate")));
		reply.put("shopTelephone", shop == null ? "" : shop.optString("telephone"));
		reply.put("shopCount", shopsOf(g, cityId).size());
		reply.put("processUrl", img("process", post ? "post" : "store"));
		reply.put("shopAdImgUrl", "");
		reply.put("noticeList", notices);
		reply.put("details", details);
		return reply;
	}

	private Object prodInfo(int id) throws Exception {
		JSONObject g = goods(id);
		if (g == null) {
			return Reply.html("商品不存在", "");
		}
		StringBuilder rows = new StringBuilder("<p>" + esc(g.optString("sample")) + "</p><table>");
		JSONObject info = info(g);
		JSONArray names = info.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			rows.append("<tr><td>").append(esc(names.getString(i))).append("</td><td>")
					.append(esc(info.getString(names.getString(i)))).append("</td></tr>");
		}
		return Reply.html(g.getString("name"), "<img src=\"" + img("goods", id) + "\"/>" + rows + "</table>");
	}

	// ---------------------------------------------------------------- 门店

	private Object shopList(Req r) throws Exception {
		JSONObject g = goods(r.num("goodsID", -1));
		final String coordinate = r.str("coordinate");
		int cityId = r.num("cityID", -1);
		List<JSONObject> list = shopsOf(g, cityId);
		if (r.num("selectType", 1) == 0) {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(meters(coordinate, a.optString("coordinate")), meters(coordinate, b.optString("coordinate")));
				}
			});
		}
		JSONArray reply = new JSONArray();
		for (JSONObject shop : list) {
			reply.put(obj("shopId", shop.getInt("shopId"), "name", shop.getString("name"), "address", shop.getString("address"),
					"telephone", shop.optString("telephone"), "distance", distanceText(coordinate, shop.optString("coordinate"))));
		}
		return reply;
	}

	private JSONObject shopDetail(JSONObject shop, String coordinate) throws JSONException {
		String phone = shop.optString("telephone");
		JSONObject reply = ok();
		reply.put("shopID", shop.getInt("shopId"));
		reply.put("shopName", shop.getString("name"));
		reply.put("address", shop.getString("address"));
		reply.put("businessHours", shop.optString("businessHours"));
		reply.put("coordinate", shop.optString("coordinate"));
		reply.put("telephone", phone.equals("") ? "暂无" : phone);
		reply.put("distance", distanceText(coordinate, shop.optString("coordinate")));
		return reply;
	}

	// ---------------------------------------------------------------- 到店试用券

	private JSONObject order(Req r, JSONObject m, String kind) {
		JSONObject o = find(s.orders, "orderID", r.num("orderID", -1));
		if (o == null || o.optLong("memberID") != m.optLong("memberID") || (kind != null && !o.optString("kind").equals(kind))) {
			return null;
		}
		return o;
	}

	/** 试用券(ShiYongQuanModel的字段) */
	private JSONObject voucher(JSONObject o, String coordinate) throws JSONException {
		JSONObject g = goods(o.getInt("goodsID"));
		JSONObject shop = find(s.shops, "shopId", o.optInt("shopID"));
		JSONObject reply = ok();
		reply.put("orderID", String.valueOf(o.getInt("orderID")));
		reply.put("goodsID", g.getInt("id"));
		reply.put("goodsName", g.getString("name"));
		reply.put("brandName", g.getString("brand"));
		reply.put("brief", expiry(g));
		reply.put("explain", g.optString("sample") + "，凭兑换码到店领取");
		reply.put("imgUrl", img("goods", g.getInt("id")));
		reply.put("cashCode", o.optString("cashCode"));
		reply.put("shopID", shop == null ? 0 : shop.getInt("shopId"));
		reply.put("shopName", shop == null ? "" : shop.getString("name"));
		reply.put("address", shop == null ? "" : shop.getString("address"));
		reply.put("distance", shop == null ? "" : distanceText(coordinate, shop.optString("coordinate")));
		reply.put("isRmind", o.optBoolean("remind"));
		return reply;
	}

	/** 申请前的检查；可以申请时为null */
	private JSONObject refuse(JSONObject g, JSONObject m, int type) {
		if (g == null || g.optInt("type") != type) {
			return fail("商品不存在");
		}
		if (expired(g)) {
			return fail("该试用已结束");
		}
		if (orderOf(m.optLong("memberID"), g.optInt("id")) != null) {
			return fail("您已申请过该试用");
		}
		if (g.optInt("stock") <= 0) {
			return fail("该试用已领光");
		}
		return null;
	}

	private Object applyDetail(Req r, JSONObject m) throws Exception {
		JSONObject g = goods(r.num("goodsID", -1));
		JSONObject refused = refuse(g, m, 3);
		if (refused != null) {
			return refused;
		}
		JSONObject shop = nearestShop(g, r.num("cityID", -1), r.str("coordinate"));
		if (shop == null) {
			shop = nearestShop(g, -1, r.str("coordinate"));
		}
		String fullname = m.optString("fullname");
		String phone = m.optString("phone");
		for (JSONObject o : s.orders) {
			if (o.optLong("memberID") == m.getLong("memberID") && o.has("mobilePhone")) {
				fullname = o.optString("fullname");
				phone = o.optString("mobilePhone");
			}
		}
		JSONObject reply = ok();
		reply.put("goodsID", g.getInt("id"));
		reply.put("goodsName", g.getString("name"));
		reply.put("brandName", g.getString("brand"));
		reply.put("brief", expiry(g));
		reply.put("imgUrl", img("goods", g.getInt("id")));
		reply.put("price", "￥" + money(g.optDouble("value")));
		reply.put("fullname", fullname);
		reply.put("mobilePhone", phone);
		reply.put("shopID", shop == null ? 0 : shop.getInt("shopId"));
		reply.put("shopName", shop == null ? "" : shop.getString("name"));
		reply.put("address", shop == null ? "" : shop.getString("address"));
		reply.put("distance", shop == null ? "" : distanceText(r.str("coordinate"), shop.optString("coordinate")));
		return reply;
	}

	private boolean codeMissing(JSONObject g, Req r) {
		JSONObject theme = privilegeTheme(g);
		return theme != null && !theme.optString("eventCode").equalsIgnoreCase(r.str("eventCode").trim());
	}

	private Object applyOrder(Req r, JSONObject m) throws Exception {
		JSONObject g = goods(r.num("goodsID", -1));
		JSONObject refused = refuse(g, m, 3);
		if (refused != null) {
			return refused;
		}
		JSONObject shop = find(s.shops, "shopId", r.num("shopID", -1));
		if (shop == null || !contains(g.optJSONArray("shops"), shop.getInt("shopId"))) {
			return fail("请选择领取门店");
		}
		if (r.str("fullname").trim().equals("")) {
			return fail("请填写姓名");
		}
		if (!r.str("mobilePhone").trim().matches("1\\d{10}")) {
			return fail("请填写正确的手机号码");
		}
		if (codeMissing(g, r)) {
			return fail("特权码无效");
		}
		JSONObject o = obj("orderID", s.nextId(), "kind", "store", "memberID", m.getLong("memberID"),
				"goodsID", g.getInt("id"), "shopID", shop.getInt("shopId"), "fullname", r.str("fullname").trim(),
				"mobilePhone", r.str("mobilePhone").trim(), "state", 0, "time", now(), "eventCode", r.str("eventCode"));
		s.orders.add(o);
		g.put("stock", g.getInt("stock") - 1);
		s.notice(m.getLong("memberID"), "您已成功申请" + g.getString("name") + "，请到" + shop.getString("name") + "领取。");
		return voucher(o, r.str("coordinate"));
	}

	private Object cashCode(Req r, JSONObject m) throws Exception {
		JSONObject o = order(r, m, "store");
		if (o == null) {
			return fail("订单不存在");
		}
		JSONObject g = goods(o.getInt("goodsID"));
		if (o.getInt("state") == 0) {
			if (expired(g)) {
				return fail("该试用券已过期");
			}
			// 扫描的是门店的二维码，须是提供该商品的门店
			JSONObject shop = null;
			for (JSONObject each : s.shops) {
				if (each.optString("twocode").equals(r.str("twocode")) && contains(g.optJSONArray("shops"), each.getInt("shopId"))) {
					shop = each;
				}
			}
			if (shop == null) {
				return fail("二维码无效");
			}
			o.put("shopID", shop.getInt("shopId"));
			o.put("state", 1);
			o.put("cashCode", String.valueOf(10000000 + new Random(o.getLong("orderID")).nextInt(90000000)));
			o.put("usedAt", System.currentTimeMillis());
			JSONObject reply = voucher(o, r.str("coordinate"));
			reply.put("goodsDetail", g.optString("sample"));
			reply.put("smallImgUrl", img("goods", g.getInt("id")));
			return reply;
		}
		JSONObject reply = voucher(o, r.str("coordinate"));
		// 兑换码在使用后5分钟内有效
		boolean live = System.currentTimeMillis() - o.optLong("usedAt") < 5 * 60 * 1000;
		reply.put("cashCode", live ? o.getString("cashCode") : "已失效");
		reply.put("goodsDetail", g.optString("sample"));
		reply.put("smallImgUrl", img("goods", g.getInt("id")));
		return reply;
	}

	private Object commentGoods(Req r, JSONObject m) throws Exception {
		JSONObject o = order(r, m, null);
		if (o == null) {
			return fail("订单不存在");
		}
		if (r.str("comment").trim().equals("")) {
			return fail("请填写评价");
		}
		boolean store = o.getString("kind").equals("store");
		if (o.getInt("state") != (store ? 1 : 4)) {
			return fail(store ? "请先到店领取" : "订单尚未发货");
		}
		o.put("state", store ? 4 : 5);
		o.put("comment", r.str("comment").trim());
		if (!store) {
			o.getJSONArray("events").put(obj("time", now(), "context", "已签收"));
		}
		JSONObject g = goods(o.getInt("goodsID"));
		if (!g.has("comments")) {
			g.put("comments", new JSONArray());
		}
		JSONObject comment = obj("id", String.valueOf(s.nextId()), "content", r.str("comment").trim(), "time", now());
		s.putAuthor(comment, m.getLong("memberID"));
		// 最新的在前
		JSONArray old = g.getJSONArray("comments");
		JSONArray comments = new JSONArray().put(comment);
		for (int i = 0; i < old.length(); i++) {
			comments.put(old.get(i));
		}
		g.put("comments", comments);
		return ok();
	}

	private Object orderList(Req r, JSONObject m) throws Exception {
		int type = r.num("selectType", 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : s.orders) {
			if (o.optLong("memberID") == m.getLong("memberID") && o.getString("kind").equals("store")) {
				boolean unused = o.getInt("state") == 0;
				boolean old = expired(goods(o.getInt("goodsID")));
				if ((type == 1 && unused && !old) || (type == 2 && !unused) || (type == 3 && unused && old)) {
					list.add(0, o);
				}
			}
		}
		JSONArray items = new JSONArray();
		for (JSONObject o : page(list, r.num("pageIndex", 1), r.num("pageSize", 20))) {
			JSONObject g = goods(o.getInt("goodsID"));
			items.put(obj("orderID", String.valueOf(o.getInt("orderID")), "goodsID", String.valueOf(g.getInt("id")),
					"imgUrl", img("goods", g.getInt("id")), "brief", g.getString("name") + " " + expiry(g), "state", o.getInt("state")));
		}
		JSONObject reply = ok();
		reply.put("totalRecords", list.size());
		reply.put("orderInfo", items);
		return reply;
	}

	// ---------------------------------------------------------------- 付邮订单

	/** 订单金额: 体验费+邮费-优惠-优惠券，不小于0 */
	private static void price(JSONObject o, JSONObject g, int couponMoney) throws JSONException {
		double price = g.optDouble("price");
		double postage = g.optDouble("postage", 0);
		double offer = g.optDouble("offer", 0);
		o.put("price", price);
		o.put("postage", postage);
		o.put("offer", offer);
		o.put("coupon", couponMoney);
		o.put("last_fee", Math.max(0, Math.round((price + postage - offer - couponMoney) * 100) / 100.0));
	}

	/** 付款后即发货 */
	private static void ship(JSONObject o, String time) throws JSONException {
		o.put("state", 4);
		o.put("paidAt", time);
		o.put("expressName", "顺丰速运");
		o.put("expressNumber", "SF" + (1000000000L + o.getLong("orderID")));
		o.getJSONArray("events").put(obj("time", time, "context", "已付款")).put(obj("time", time, "context", "已发货"));
	}

	private static String status(JSONObject o) {
		switch (o.optInt("state")) {
		case 1:
			return "待付款";
		case 4:
			return "已经发货，待收货";
		default:
			return "已收货";
		}
	}

	private Object postApplyDetail(Req r, JSONObject m) throws Exception {
		JSONObject g = goods(r.num("goodsID", -1));
		JSONObject refused = refuse(g, m, 2);
		if (refused != null) {
			return refused;
		}
		JSONObject reply = ok();
		reply.put("goodsID", g.getInt("id"));
		reply.put("imgUrl", img("goods", g.getInt("id")));
		reply.put("title", g.getString("name"));
		reply.put("subTitle", g.getString("brand"));
		reply.put("brief", expiry(g));
		reply.put("price", g.optDouble("price"));
		reply.put("goodsPrice", "￥" + money(g.optDouble("value")));
		reply.put("postage", g.optDouble("postage", 0));
		reply.put("offer", g.optDouble("offer", 0));
		for (JSONObject a : addresses(m)) {
			if (a.optInt("isDefault") == 1) {
				reply.put("memberAddress", a);
			}
		}
		return reply;
	}

	private Object placeOrder(Req r, JSONObject m) throws Exception {
		JSONObject g = goods(r.num("goodsID", -1));
		JSONObject refused = refuse(g, m, 2);
		if (refused != null) {
			return refused;
		}
		JSONObject address = find(s.addresses, "addressID", r.num("addressID", -1));
		if (address == null || address.optLong("memberID") != m.getLong("memberID")) {
			return fail("请填写收货地址");
		}
		if (codeMissing(g, r)) {
			return fail("特权码无效");
		}
		JSONObject coupon = null;
		if (!r.str("coupon").equals("")) {
			for (JSONObject c : s.coupons) {
				if (c.getString("code").equalsIgnoreCase(r.str("coupon")) && c.optLong("memberID") == m.getLong("memberID")) {
					coupon = c;
				}
			}
			if (coupon == null || coupon(coupon).getInt("status") != 0) {
				return fail("优惠券不可用");
			}
			coupon.put("status", 1);
		}
		JSONObject o = obj("orderID", s.nextId(), "kind", "post", "memberID", m.getLong("memberID"), "goodsID", g.getInt("id"),
				"address", new JSONObject(address.toString()), "state", 1, "time", now(), "eventCode", r.str("eventCode"),
				"couponCode", coupon == null ? "" : coupon.getString("code"));
		price(o, g, coupon == null ? 0 : coupon.getInt("money"));
		o.put("events", new JSONArray().put(obj("time", o.getString("time"), "context", "订单已提交")));
		s.orders.add(o);
		g.put("stock", g.getInt("stock") - 1);
		s.notice(m.getLong("memberID"), "您的订单" + o.getInt("orderID") + "已提交，请尽快付款。");
		JSONObject reply = ok();
		reply.put("orderID", String.valueOf(o.getInt("orderID")));
		reply.put("last_fee", o.getDouble("last_fee"));
		return reply;
	}

	/** orderIDs里的待付款订单；有一个不是时为null */
	private List<JSONObject> unpaid(String orderIds, JSONObject m) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : orderIds.split(",")) {
			JSONObject o;
			try {
				o = find(s.orders, "orderID", Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
			if (o == null || o.optLong("memberID") != m.optLong("memberID")
					|| !o.optString("kind").equals("post") || o.optInt("state") != 1) {
				return null;
			}
			list.add(o);
		}
		return list;
	}

	private Object pay(String name, Req r, JSONObject m) throws Exception {
		List<JSONObject> list = unpaid(r.str("orderIDs"), m);
		if (list == null) {
			return fail("订单不存在或已付款");
		}
		double total = 0;
		JSONArray items = new JSONArray();
		for (JSONObject o : list) {
			total += o.getDouble("last_fee");
			items.put(obj("orderID", String.valueOf(o.getInt("orderID")), "goodsName", goods(o.getInt("goodsID")).getString("name"),
					"total_fee", o.getDouble("last_fee")));
		}
		total = Math.round(total * 100) / 100.0;
		if (name.equals("confirm_order")) {
			JSONObject reply = ok();
			reply.put("orders", items);
			reply.put("last_fee", total);
			return reply;
		}
		String mode = r.str("pay_mode_sel").equals("") ? "alipay-wap" : r.str("pay_mode_sel");
		for (JSONObject o : list) {
			o.put("payMode", mode);
		}
		// 付款页的地址也放在message里(ResultModel只读result/message/orderID/last_fee)
		String url = HOST + API + "wap_pay?from=0&" + payQuery(r);
		return obj("result", true, "message", url, "wap_url", url, "orderID", r.str("orderIDs"), "last_fee", total);
	}

	private static String payQuery(Req r) throws Exception {
		return "memberID=" + r.num("memberID", -1) + "&token=" + URLEncoder.encode(r.str("token"), "UTF-8")
				+ "&orderIDs=" + URLEncoder.encode(r.str("orderIDs"), "UTF-8");
	}

	/** 付款页：wap_pay?memberID=&token=&orderIDs= */
	private Object payPage(Req r) throws Exception {
		JSONObject m = s.member(r);
		List<JSONObject> list = m == null ? null : unpaid(r.str("orderIDs"), m);
		if (list == null) {
			return Reply.html("支付", m == null ? "<p>请先登录</p>" : "<p>订单不存在或已付款</p>");
		}
		StringBuilder body = new StringBuilder("<ul>");
		double total = 0;
		for (JSONObject o : list) {
			total += o.getDouble("last_fee");
			body.append("<li>").append(o.getInt("orderID")).append(" ").append(esc(goods(o.getInt("goodsID")).getString("name")))
					.append(" ￥").append(money(o.getDouble("last_fee"))).append("</li>");
		}
		String query = esc(payQuery(r));
		body.append("</ul><p>合计 ￥").append(money(Math.round(total * 100) / 100.0)).append("</p>")
				.append("<p><a id=\"pay\" href=\"").append(HOST + API).append("pay_callback?result=1&amp;").append(query)
				.append("\">确认支付</a> <a id=\"cancel\" href=\"").append(HOST + API).append("pay_callback?result=0&amp;")
				.append(query).append("\">取消</a></p>");
		return Reply.html("支付", body.toString());
	}

	/** 付款结果：转到 skinpp:{"result":..,"goodsName":..,"orderID":..}，付款页的回调 */
	private Object payCallback(Req r) throws Exception {
		JSONObject m = s.member(r);
		List<JSONObject> list = m == null ? null : unpaid(r.str("orderIDs"), m);
		boolean paid = list != null && r.str("result").equals("1") && s.paymentAccepted;
		String names = "";
		int first = 0;
		for (JSONObject o : list == null ? new ArrayList<JSONObject>() : list) {
			names += (names.equals("") ? "" : ",") + goods(o.getInt("goodsID")).getString("name");
			first = first == 0 ? o.getInt("orderID") : first;
			if (paid) {
				ship(o, now());
				s.notice(o.getLong("memberID"), "您的订单" + o.getInt("orderID") + "已付款并发货，快递单号" + o.getString("expressNumber") + "。");
			}
		}
		JSONObject result = obj("result", paid, "goodsName", names, "orderID", first);
		return Reply.redirect("skinpp:" + URLEncoder.encode(result.toString(), "UTF-8"));
	}

	private Object postOrders(Req r, JSONObject m) throws Exception {
		int type = r.num("selectType", 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : s.orders) {
			if (o.optLong("memberID") == m.getLong("memberID") && o.getString("kind").equals("post") && o.getInt("state") == type) {
				list.add(0, o);
			}
		}
		JSONArray items = new JSONArray();
		for (JSONObject o : page(list, r.num("pageIndex", 1), r.num("pageSize", 20))) {
			JSONObject g = goods(o.getInt("goodsID"));
			items.put(obj("orderID", String.valueOf(o.getInt("orderID")), "goodsID", String.valueOf(g.getInt("id")),
					"imgUrl", img("goods", g.getInt("id")), "brief", g.getString("name") + " " + expiry(g),
					"status", "￥" + money(o.getDouble("last_fee")), "state", o.getInt("state")));
		}
		JSONObject reply = ok();
		reply.put("totalRecords", list.size());
		reply.put("orderInfo", items);
		return reply;
	}

	private Object postOrderDetail(JSONObject o) throws JSONException {
		JSONObject g = goods(o.getInt("goodsID"));
		JSONObject reply = ok();
		reply.put("orderID", String.valueOf(o.getInt("orderID")));
		reply.put("goodsID", String.valueOf(g.getInt("id")));
		reply.put("goodsName", g.getString("name"));
		reply.put("brandName", g.getString("brand"));
		reply.put("goodsPrice", "￥" + money(g.optDouble("value")));
		reply.put("imgUrl", img("goods", g.getInt("id")));
		reply.put("brief", expiry(g));
		reply.put("brief2", status(o));
		reply.put("price", o.getDouble("price"));
		reply.put("coupon", o.getDouble("coupon"));
		reply.put("last_fee", o.getDouble("last_fee"));
		reply.put("payMode", o.optString("payMode"));
		reply.put("expressName", o.optString("expressName"));
		reply.put("expressNumber", o.optString("expressNumber"));
		reply.put("expressUrl", o.has("expressNumber") ? HOST + API + "express?orderID=" + o.getInt("orderID") : "");
		if (o.optJSONObject("address") != null) {
			reply.put("address", o.getJSONObject("address"));
		}
		return reply;
	}

	private Object express(int orderId) throws JSONException {
		JSONObject o = find(s.orders, "orderID", orderId);
		if (o == null || !o.has("expressNumber")) {
			return obj("message", "暂无物流信息", "data", new JSONArray());
		}
		JSONArray events = o.getJSONArray("events");
		JSONArray data = new JSONArray();
		for (int i = events.length() - 1; i >= 0; i--) {
			data.put(events.get(i));
		}
		return obj("message", "ok", "data", data);
	}

	// ---------------------------------------------------------------- 我的

	private Object wode(JSONObject m) throws JSONException {
		long me = m.getLong("memberID");
		int waitPays = 0, waitPoints = 0, waitPosts = 0;
		for (JSONObject o : s.orders) {
			if (o.optLong("memberID") == me) {
				boolean post = o.getString("kind").equals("post");
				waitPays += post && o.getInt("state") == 1 ? 1 : 0;
				waitPosts += post && o.getInt("state") == 4 ? 1 : 0;
				waitPoints += !post && o.getInt("state") == 0 && !expired(goods(o.getInt("goodsID"))) ? 1 : 0;
			}
		}
		JSONObject reply = ok();
		reply.put("waitPays", waitPays);
		reply.put("waitPoints", waitPoints);
		reply.put("waitPosts", waitPosts);
		reply.put("notices", s.unreadNotices(me));
		reply.put("messages", s.unreadMessages(me));
		reply.put("points", m.optLong("points"));
		reply.put("scores", m.optLong("scores"));
		return reply;
	}

	// ---------------------------------------------------------------- 地址

	/** 会员的地址，默认地址在前 */
	private List<JSONObject> addresses(JSONObject m) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : s.addresses) {
			if (a.optLong("memberID") == m.optLong("memberID")) {
				if (a.optInt("isDefault") == 1) {
					list.add(0, a);
				} else {
					list.add(a);
				}
			}
		}
		return list;
	}

	private Object saveAddress(Req r, JSONObject m) throws Exception {
		JSONObject a;
		if (r.str("addressID").equals("")) {
			a = obj("addressID", s.nextId(), "memberID", m.getLong("memberID"), "isDefault", 0);
		} else {
			a = find(s.addresses, "addressID", r.num("addressID", -1));
			if (a == null || a.optLong("memberID") != m.getLong("memberID")) {
				return fail("地址不存在");
			}
		}
		String[] keys = {"name", "province", "city", "district", "zipcode", "address", "telephone"};
		if (r.str("name").trim().equals("") || r.str("address").trim().equals("") || r.str("telephone").trim().equals("")) {
			return fail("请完善收货信息");
		}
		for (String key : keys) {
			a.put(key, r.str(key).trim());
		}
		if (!s.addresses.contains(a)) {
			s.addresses.add(a);
		}
		boolean hasDefault = false;
		for (JSONObject other : addresses(m)) {
			if (r.num("isDefault", 0) == 1 && other != a) {
				other.put("isDefault", 0);
			}
			hasDefault |= other != a && other.optInt("isDefault") == 1;
		}
		a.put("isDefault", r.num("isDefault", 0) == 1 || !hasDefault ? 1 : 0);
		JSONObject reply = new JSONObject(a.toString());
		reply.remove("memberID");
		reply.put("result", true);
		reply.put("message", "success");
		return reply;
	}

	private Object deleteAddress(Req r, JSONObject m) throws Exception {
		JSONObject a = find(s.addresses, "addressID", r.num("addressID", -1));
		if (a == null || a.optLong("memberID") != m.getLong("memberID")) {
			return fail("地址不存在");
		}
		s.addresses.remove(a);
		List<JSONObject> rest = addresses(m);
		if (a.optInt("isDefault") == 1 && !rest.isEmpty()) {
			rest.get(0).put("isDefault", 1);
		}
		return ok();
	}

	// ---------------------------------------------------------------- 优惠券

	/** 优惠券(过期的未用券为状态2) */
	private static JSONObject coupon(JSONObject c) throws JSONException {
		int status = c.optInt("status");
		if (status == 0 && c.optString("endAt").compareTo(today()) < 0) {
			status = 2;
		}
		return obj("code", c.getString("code"), "money", c.getInt("money"), "endAt", c.getString("endAt"), "status", status);
	}

	private Object bindCoupon(Req r, JSONObject m) throws Exception {
		for (JSONObject c : s.coupons) {
			if (c.getString("code").equalsIgnoreCase(r.str("code").trim())) {
				if (c.optLong("memberID") != 0) {
					return fail("该优惠码已被使用");
				}
				if (coupon(c).getInt("status") != 0) {
					return fail("该优惠码已过期");
				}
				c.put("memberID", m.getLong("memberID"));
				JSONObject reply = ok();
				reply.put("coupon", coupon(c));
				return reply;
			}
		}
		return fail("优惠码不存在");
	}

	private Object exchange(Req r, JSONObject m) throws Exception {
		JSONObject rate = find(s.rates, "money", r.num("money", -1));
		if (rate == null) {
			return fail("没有这种优惠券");
		}
		// mode 0 用集点，1 用积分
		String key = r.num("mode", 0) == 0 ? "points" : "scores";
		long cost = rate.getLong(key);
		if (m.optLong(key) < cost) {
			return fail(r.num("mode", 0) == 0 ? "集点不足" : "积分不足");
		}
		m.put(key, m.optLong(key) - cost);
		// 兑换的优惠券一年内有效
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		String endAt = new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
		JSONObject c = obj("code", "DH" + s.nextId(), "money", rate.getInt("money"), "endAt", endAt,
				"memberID", m.getLong("memberID"), "status", 0);
		s.coupons.add(c);
		return ok();
	}
}
