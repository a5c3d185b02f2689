/*
 * Feeds hand-written server replies to JsonModelUtil and checks the models it builds, as a plain
 * JUnit test without a runner. A login reply fills a UserModel, a goods-list entry becomes a
 * GoodsModel.Model, and an order-detail reply fills a DingdanDetailModel together with its nested
 * AddressModel. The last test also fixes the failure rules for the nested address.
 */
package com.evmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evmezo.model.UserModel;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.model.wode.DingdanDetailModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * 服务器回复到模型的映射（org.json 用 android-all 中的实现，无需 Robolectric）
 */
public class JsonModelUtilTest {

	@Test
	public void loginReplyFillsUser() throws Exception {
		// The reply is a single flat object; shareOrderID is present but its mapping is not
		// checked.
		UserModel user = JsonModelUtil.getUserModel(new JSONObject(
				"{\"result\":true,\"message\":\"success\",\"memberID\":12,\"token\":\"t-12\","
				+ "\"nickname\":\"小美\",\"headImgUrl\":\"http://www.trialshop.example/img/h.png\","
				+ "\"source\":\"QQ\",\"tryer\":true,\"shareOrderID\":0}"));
		assertEquals("success", user.getMessage());
		assertEquals(Integer.valueOf(12), user.getMemberID());
		assertEquals("t-12", user.getToken());
		assertEquals("小美", user.getNickname());
		assertEquals("http://www.trialshop.example/img/h.png", user.getHeadImgUrl());
		assertEquals("QQ", user.getSource());
		assertTrue(user.isTryer());
	}

	@Test
	public void goodsListEntryKeepsPricesAsTextAndIsNotAdded() throws Exception {
		GoodsModel goods = new GoodsModel();
		// price and goodsPrice arrive as JSON strings, and goodsPrice keeps its text form, 199.00
		// with both decimals, rather than becoming a number.
		GoodsModel.Model item = JsonModelUtil.getGoodsModel(new JSONObject(
				"{\"goodsID\":57,\"name\":\"面霜\",\"imgUrl\":\"http://www.trialshop.example/img/57.png\","
				+ "\"brief\":\"剩余3份\",\"new\":true,\"promotion\":false,\"state\":0,\"goodsState\":1,"
				+ "\"selectType\":2,\"price\":\"0\",\"goodsPrice\":\"199.00\",\"sampleDescription\":\"正装\"}"),
				goods);
		assertEquals(57, item.getGoodsID());
		assertEquals("面霜", item.getName());
		// The reply's new key is read back through getIsNew.
		assertTrue(item.getIsNew());
		assertFalse(item.getPromotion());
		assertEquals(0, item.getState());
		assertEquals(1, item.getGoodsState());
		assertEquals(2, item.getSelectType());
		assertEquals("199.00", item.getGoodsPrice());
		assertEquals("正装", item.getSampleDescription());
		// 只生成条目，加入列表由调用方负责
		assertEquals(0, goods.getItems().size());
	}

	@Test
	public void orderDetailReadsFeesAndNestedAddress() throws Exception {
		JSONObject reply = new JSONObject(
				"{\"result\":true,\"orderID\":\"201406010001\",\"goodsName\":\"面霜\",\"goodsPrice\":\"199.00\","
				+ "\"price\":9.9,\"coupon\":5,\"last_fee\":4.9,\"payMode\":\"alipay-wap\","
				+ "\"expressName\":\"顺丰\",\"expressNumber\":\"SF001\",\"address\":{\"addressID\":3,"
				+ "\"name\":\"王芳\",\"province\":\"上海\",\"city\":\"上海\",\"district\":\"徐汇区\","
				+ "\"zipcode\":\"200030\",\"address\":\"漕溪北路1号\",\"telephone\":\"13800000000\",\"isDefault\":1}}");
		// price, coupon and last_fee are JSON numbers read as doubles, so the integer coupon 5
		// comes back as 5.0, and last_fee maps to getLastFee.
		DingdanDetailModel order = JsonModelUtil.getDingdanDetailModel(reply);
		assertTrue(order.isResult());
		assertEquals("201406010001", order.getOrderID());
		// Doubles are compared with a 1e-9 tolerance because 9.9 and 4.9 have no exact binary
		// form.
		assertEquals(9.9, order.getPrice(), 1e-9);
		assertEquals(5.0, order.getCoupon(), 1e-9);
		assertEquals(4.9, order.getLastFee(), 1e-9);
		assertEquals("alipay-wap", order.getPayMode());
		AddressModel address = order.getAddress();
		// isDefault must be a JSON integer here; the boolean case below shows the mapping does not
		// convert types.
		assertEquals(3, address.getAddressID());
		assertEquals("徐汇区", address.getDistrict());
		assertEquals(1, address.getIsDefault());

		// 地址为 JSON null 时不设地址
		reply.put("address", JSONObject.NULL);
		assertNull(JsonModelUtil.getDingdanDetailModel(reply).getAddress());

		// 键在但类型不对（isDefault 是布尔）时整个映射以 JSONException 结束
		reply.put("address", new JSONObject("{\"addressID\":3,\"isDefault\":true}"));
		// fail sits inside the try, so reaching it means nothing was thrown; the empty catch is
		// the passing path.
		try {
			JsonModelUtil.getDingdanDetailModel(reply);
			fail("a boolean isDefault must end the mapping");
		} catch (JSONException expected) {
		}
	}
}
