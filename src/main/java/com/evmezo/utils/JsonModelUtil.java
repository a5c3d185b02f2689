/*
 * Converts org.json objects from server replies into the app's model objects, with one static
 * method per model type and no shared state between calls. Each method creates a new model, then
 * for each key it knows checks has() before reading it with a typed getter, so a missing key
 * leaves the model's own default and a present key of the wrong type throws JSONException to the
 * caller. Methods that take an owner build inner-class entries bound to that owner but do not add
 * them anywhere; the caller collects them. getApplyFufeiOrderDetailModel and getDingdanDetailModel
 * pass a nested object to getAddressModel. getTouchuanModel differs from the rest: it parses a raw
 * string itself and returns null instead of throwing.
 */
package com.evmezo.utils;

import com.evmezo.model.DeviceModel;
import com.evmezo.model.ResultModel;
import com.evmezo.model.TouchuanModel;
import com.evmezo.model.UploadFileModel;
import com.evmezo.model.UserModel;
import com.evmezo.model.city.CityModel;
import com.evmezo.model.gengduo.AppModel;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.model.meirenbang.HuatiZuModel;
import com.evmezo.model.meirenbang.IndexModel;
import com.evmezo.model.meirenbang.TopicListModel;
import com.evmezo.model.meirenbang.TopicModel;
import com.evmezo.model.meirenbang.WendaModel;
import com.evmezo.model.meirenbang.XindeModel;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.shiyong.ApplyFufeiOrderDetailModel;
import com.evmezo.model.shiyong.ApplyOrderDetail;
import com.evmezo.model.shiyong.CategoryModel;
import com.evmezo.model.shiyong.ConfimOrderModel;
import com.evmezo.model.shiyong.CouponModel;
import com.evmezo.model.shiyong.DuiHuanMaModel;
import com.evmezo.model.shiyong.ExchangeModel;
import com.evmezo.model.shiyong.GoodsAdModel;
import com.evmezo.model.shiyong.GoodsDetailModel;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.shiyong.ShopDetailModel;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.model.shiyong.ThemeModel;
import com.evmezo.model.wode.DingdanDetailModel;
import com.evmezo.model.wode.SixinModel;
import com.evmezo.model.wode.WodeDingdanModel;
import com.evmezo.model.wode.WodeModel;
import com.evmezo.model.wode.WodeShiyongquanModel;
import com.evmezo.model.wode.WuliuxinxiModel;
import com.evmezo.model.wode.XiaoxiModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and only reads from its JSONObject, so the same object can be converted
 * any number of times with the same result. A null value throws NullPointerException, because each
 * method calls has() or an owner's inner constructor on its arguments before anything else.
 */
public class JsonModelUtil {
	/**
	 * 获取City对象
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static CityModel getCityModel(JSONObject value) throws JSONException
	{
		// Keys are read only when has() finds them, so a reply without cityID leaves the model's
		// default id. A cityID that is present but not numeric makes getInt throw JSONException,
		// and that aborts the whole conversion rather than skipping the one field.
		CityModel returnValue = new CityModel();
		if(value.has("cityID")){
			returnValue.setCityId(value.getInt("cityID"));
		}
		if(value.has("name")){
			returnValue.setCityName(value.getString("name"));
		}
		if(value.has("pinyin")){
			returnValue.setCityPinyin(value.getString("pinyin"));
		}
		return returnValue;
	}
	
	/**
	 * Used for short action replies that carry a result flag and message plus optional ids.
	 * last_fee goes through getDouble, so both 12.5 and "12.5" give 12.5. orderID and themeID are
	 * kept as text.
	 */
	public static ResultModel getResultModel(JSONObject value) throws JSONException{
		ResultModel returnValue= new ResultModel();
		if(value.has("orderID")){
			returnValue.setOrderID(value.getString("orderID"));
		}
		if(value.has("themeID")){
			returnValue.setThemeID(value.getString("themeID"));
		}
		if(value.has("last_fee")){
			returnValue.setLastFee(value.getDouble("last_fee"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	
	/**
	 * 获取User对象
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static UserModel getUserModel(JSONObject value) throws JSONException{
		// The branches here have no braces, so each has() guards only the single setter after it;
		// a second statement added to a branch needs braces or it will run unconditionally.
		// memberID and shareOrderID go through getInt and must be numeric. result and tryer go
		// through getBoolean, which accepts a JSON boolean or the strings "true"/"false".
		UserModel returnValue = new UserModel();
		if(value.has("headImgUrl"))
			returnValue.setHeadImgUrl(value.getString("headImgUrl"));
		
		if(value.has("memberID"))
			returnValue.setMemberID(value.getInt("memberID"));
		
		if(value.has("message"))
			returnValue.setMessage(value.getString("message"));
		
		if(value.has("nickname"))
			returnValue.setNickname(value.getString("nickname"));
	
		if(value.has("shareOrderID"))
			returnValue.setShareOrderID(value.getInt("shareOrderID"));
		
		if(value.has("source"))
			returnValue.setSource(value.getString("source"));
		
		if(value.has("token"))
			returnValue.setToken(value.getString("token"));
		
		if(value.has("result"))
			returnValue.setResult(value.getBoolean("result"));
	
		if(value.has("tryer"))
			returnValue.setTryer(value.getBoolean("tryer"));
		
		return returnValue;
	}
	
	/**
	 * 获取设备对象
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static DeviceModel getDeviceModel(JSONObject value) throws JSONException{
		// Reads the update link, the cover ad id and link, and the usual result/message pair.
		// coverAdID must be numeric or getInt throws, which discards the fields already read.
		DeviceModel returnValue = new DeviceModel();
		if(value.has("updateUrl"))
			returnValue.setUpdateUrl(value.getString("updateUrl"));
		
		if(value.has("result"))
			returnValue.setResult(value.getBoolean("result"));
		
		if(value.has("message"))
			returnValue.setMessage(value.getString("message"));
		
		if(value.has("coverAdID"))
			returnValue.setCoverAdID(value.getInt("coverAdID"));
		
		if(value.has("coverAdUrl"))
			returnValue.setCoverAdUrl(value.getString("coverAdUrl"));
		
		return returnValue;
	}
	
	/**
	 * 获取商品model
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static GoodsModel.Model getGoodsModel(JSONObject value,GoodsModel owner) throws JSONException{
		// Model is an inner class, so this instance is bound to owner and owner must not be null. It
		// is only created here and is not added to any list held by owner.
		GoodsModel.Model model=owner.new Model();
		// Each field is optional, so an entry built from {"goodsID":7} has only its id set and
		// every other property keeps the Model's default.
		if(value.has("goodsID"))
			model.setGoodsID(value.getInt("goodsID"));
		if(value.has("imgUrl"))
			model.setImgUrl(value.getString("imgUrl"));
		if(value.has("name"))
			model.setName(value.getString("name"));
		if (value.has("brandName")) {
			model.setBrandName(value.getString("brandName"));
		}
		if (value.has("brief")) {
			model.setBrief(value.getString("brief"));
		}
		// The key "new" is a Java keyword, so it is stored through setIsNew. Like promotion, it is
		// read with getBoolean, which throws for values other than a boolean or the strings
		// "true"/"false".
		if (value.has("new")) {
			model.setIsNew(value.getBoolean("new"));
		}
		if (value.has("state")) {
			model.setState(value.getInt("state"));
		}
		// goodsPrice and price are kept as text and not parsed as numbers here, while state,
		// goodsState and selectType must be integers.
		if (value.has("goodsPrice")) {
			model.setGoodsPrice(value.getString("goodsPrice"));
		}
		if (value.has("goodsState")) {
			model.setGoodsState(value.getInt("goodsState"));
		}
		if (value.has("price")) {
			model.setPrice(value.getString("price"));
		}
		if (value.has("promotion")) {
			model.setPromotion(value.getBoolean("promotion"));
		}
		if (value.has("sampleDescription")) {
			model.setSampleDescription(value.getString("sampleDescription"));
		}
		if (value.has("selectType")) {
			model.setSelectType(value.getInt("selectType"));
		}
		return model;
	}
	/**
	 * 获取商品广告model
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static GoodsAdModel getGoodsAdModel(JSONObject value) throws JSONException{
		// All three ad fields are read as strings; an ad object without a link key keeps the
		// model's default link.
		GoodsAdModel model=new GoodsAdModel();
		if(value.has("link")){
			model.setLink(value.getString("link"));
		}
		if(value.has("img")){
			model.setImg(value.getString("img"));
		}
		if(value.has("type")){
			model.setType(value.getString("type"));
		}
		return model;
	}
	
	/**
	 * Reads the theme text, its status flag through getBoolean and the ad image; any key that is
	 * absent is left at the model's default.
	 */
	public static ThemeModel getThemeModel(JSONObject value) throws JSONException{
		ThemeModel model=new ThemeModel();
		if(value.has("content"))
			model.setContent(value.getString("content"));
		if(value.has("status")){
			model.setStatus(value.getBoolean("status"));
		}
		if(value.has("adImg")){
			model.setAdImg(value.getString("adImg"));
		}
		return model;
	}
	/**
	 * 获取分类model
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static CategoryModel getCategoryModel(JSONObject value) throws JSONException{
		// The server key categoryID is stored through setId, so a reply that uses a plain "id" key
		// leaves the id unset.
		CategoryModel returnValue=new CategoryModel();
		if (value.has("categoryID")) {
			returnValue.setId(value.getInt("categoryID"));
		}
		if (value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		return returnValue;
	}
	/**
	 * 获取申请订单json
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static ApplyOrderDetail getApplyOrderDetail(JSONObject value) throws JSONException{
		// Combines goods, shop and contact fields with result and message, so one call handles
		// both a full detail reply and an error reply that has only the last two. goodsID and
		// shopID must be numeric; price and distance stay as text.
		ApplyOrderDetail returnValue=new ApplyOrderDetail();
		if (value.has("address")) {
			returnValue.setAddress(value.getString("address"));
		}
		if (value.has("brandName")){
			returnValue.setBrandName(value.getString("brandName"));
		}
		if (value.has("brief")) {
			returnValue.setBrief(value.getString("brief"));
		}
		if (value.has("distance")){
			returnValue.setDistance(value.getString("distance"));
		}
		if (value.has("fullname")) {
			returnValue.setFullname(value.getString("fullname"));
		}
		if (value.has("goodsID")) {
			returnValue.setGoodsID(value.getInt("goodsID"));
		}
		if (value.has("goodsName")) {
			returnValue.setGoodsName(value.getString("goodsName"));
		}
		if (value.has("imgUrl")) {
			returnValue.setImgUrl(value.getString("imgUrl"));
		}
		if (value.has("mobilePhone")) {
			returnValue.setMobilePhone(value.getString("mobilePhone"));
		}
		if (value.has("shopID")) {
			returnValue.setShopID(value.getInt("shopID"));
		}
		if (value.has("shopName")) {
			returnValue.setShopName(value.getString("shopName"));
		}
		if (value.has("price")) {
			returnValue.setPrice(value.getString("price"));
		}
		if (value.has("result")) {
			returnValue.setResult(value.getBoolean("result"));
		}
		if (value.has("message")) {
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	
	/**
	 * 获取店面
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static StoreModel getStoreModel(JSONObject value) throws JSONException{
		// The id key is spelled "shopId" here, so a reply that uses "shopID" leaves the id unset.
		// getShopDetailModel accepts both spellings.
		StoreModel returnValue=new StoreModel();
		if (value.has("address")) {
			returnValue.setAddress(value.getString("address"));
		}
		if (value.has("distance")) {
			returnValue.setDistance(value.getString("distance"));
		}
		if (value.has("name")) {
			returnValue.setName(value.getString("name"));
		}
		if (value.has("telephone")) {
			returnValue.setTelephone(value.getString("telephone"));
		}
		if (value.has("shopId")) {
			returnValue.setShopId(value.getInt("shopId"));
		}
		return returnValue;
	}
	
	/**
	 * 获取店面详情
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static ShopDetailModel getShopDetailModel(JSONObject value) throws JSONException{
		ShopDetailModel returnValue=new ShopDetailModel();
		if (value.has("address")) {
			returnValue.setAddress(value.getString("address"));
		}
		if (value.has("businessHours")) {
			returnValue.setBusinessHours(value.getString("businessHours"));
		}
		if (value.has("coordinate")) {
			returnValue.setCoordinate(value.getString("coordinate"));
		}
		if (value.has("distance")) {
			returnValue.setDistance(value.getString("distance"));
		}
		// shopName and name both feed setName. name is checked second, so when both are present it
		// wins: {"shopName":"A","name":"B"} ends with name "B".
		if (value.has("shopName")) {
			returnValue.setName(value.getString("shopName"));
		}
		if (value.has("name")) {
			returnValue.setName(value.getString("name"));
		}
		// The same order rule applies to the id: shopId, checked after shopID, overrides it when
		// both are present, and each must be numeric.
		if (value.has("shopID")) {
			returnValue.setShopId(value.getInt("shopID"));
		}
		if (value.has("shopId")) {
			returnValue.setShopId(value.getInt("shopId"));
		}
		if (value.has("telephone")) {
			returnValue.setTelephone(value.getString("telephone"));
		}
		if (value.has("result")) {
			returnValue.setResult(value.getBoolean("result"));
		}
		if (value.has("message")) {
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	
	/**
	 * 获取使用券
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static ShiYongQuanModel getCardInfoModel(JSONObject value) throws JSONException{
		// Most fields are plain strings; goodsID and shopID must be numeric.
		ShiYongQuanModel returnValue=new ShiYongQuanModel();
		if (value.has("address")) {
			returnValue.setAddress(value.getString("address"));
		}
		if (value.has("brandName")) {
			returnValue.setBrandName(value.getString("brandName"));
		}
		if (value.has("brief")) {
			returnValue.setBrief(value.getString("brief"));
		}
		if (value.has("cashCode")) {
			returnValue.setCashCode(value.getString("cashCode"));
		}
		if (value.has("distance")) {
			returnValue.setDistance(value.getString("distance"));
		}
		if (value.has("explain")) {
			returnValue.setExplain(value.getString("explain"));
		}
		if (value.has("goodsID")) {
			returnValue.setGoodsID(value.getInt("goodsID"));
		}
		if (value.has("goodsName")) {
			returnValue.setGoodsName(value.getString("goodsName"));
		}
		if (value.has("imgUrl")) {
			returnValue.setImgUrl(value.getString("imgUrl"));
		}
		if (value.has("orderID")) {
			returnValue.setOrderID(value.getString("orderID"));
		}
		// The key is spelled "isRmind" and is read with getBoolean into setRmind; any other
		// spelling leaves the flag at its default.
		if (value.has("isRmind")) {
			returnValue.setRmind(value.getBoolean("isRmind"));
		}
		if (value.has("shopID")) {
			returnValue.setShopID(value.getInt("shopID"));
		}
		if (value.has("shopName")) {
			returnValue.setShopName(value.getString("shopName"));
		}
		// msg and message are separate keys with separate setters, so a reply may carry either
		// one, both or neither, and each is kept on its own.
		if (value.has("msg")) {
			returnValue.setMsg(value.getString("msg"));
		}
		if (value.has("message")) {
			returnValue.setMessage(value.getString("message"));
		}
		if (value.has("result")) {
			returnValue.setResult(value.getBoolean("result"));
		}
		return returnValue;
	}
	/**
	 * 获取兑换码
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static DuiHuanMaModel getDuiHuanMaModel(JSONObject value) throws JSONException{
		// Copies the redemption code together with the goods and shop fields needed to show it.
		DuiHuanMaModel returnValue=new DuiHuanMaModel();
		if (value.has("orderID")) {
			returnValue.setOrderID(value.getString("orderID"));
		}
		if (value.has("imgUrl")) {
			returnValue.setImgUrl(value.getString("imgUrl"));
		}
		if (value.has("goodsName")) {
			returnValue.setGoodsName(value.getString("goodsName"));
		}
		if (value.has("brandName")) {
			returnValue.setBrandName(value.getString("brandName"));
		}
		if (value.has("brief")) {
			returnValue.setBrief(value.getString("brief"));
		}
		if (value.has("shopName")) {
			returnValue.setShopName(value.getString("shopName"));
		}
		if (value.has("address")) {
			returnValue.setAddress(value.getString("address"));
		}
		if (value.has("distance")) {
			returnValue.setDistance(value.getString("distance"));
		}
		if (value.has("cashCode")) {
			returnValue.setCashCode(value.getString("cashCode"));
		}
		if (value.has("goodsDetail")) {
			returnValue.setGoodsDetail(value.getString("goodsDetail"));
		}
		if (value.has("smallImgUrl")) {
			returnValue.setSmallImgUrl(value.getString("smallImgUrl"));
		}
		// goodsID is read with getString here, whereas getCardInfoModel and getApplyOrderDetail
		// read the same key with getInt.
		if (value.has("goodsID")) {
			returnValue.setGoodsID(value.getString("goodsID"));
		}
		if (value.has("message")) {
			returnValue.setMessage(value.getString("message"));
		}
		if (value.has("result")) {
			returnValue.setResult(value.getBoolean("result"));
		}
		return returnValue;
	}
	
	/**
	 * 获取商品详情
	 * @param value
	 * @return
	 * @throws JSONException 
	 */
	public static GoodsDetailModel getGoodsDetailModel(JSONObject value) throws JSONException{
		// title, imgUrl and detail are plain strings. info, when present, is an object whose
		// key/value pairs each become one DetailModel.
		GoodsDetailModel returnValue = new GoodsDetailModel();
		if(value.has("title")){
			returnValue.setTitle(value.getString("title"));
		}
		if(value.has("imgUrl")){
			returnValue.setImgUrl(value.getString("imgUrl"));
		}
		if(value.has("detail")){
			returnValue.setDetail(value.getString("detail"));
		}
		if(value.has("info")){
			// getJSONObject throws when info is present but is not an object, for example an array
			// or a JSON null, and that aborts the whole conversion.
			JSONObject infoobj = value.getJSONObject("info");
			JSONArray infoarray = infoobj.names();
			// names() is null for an empty object
			if(infoarray!=null){
				for(int i=0;i<infoarray.length();i++){
					// Each pair keeps its key and the value read through getString. Entries follow
					// the order names() returns. For example, info {"brand":"X","size":"50"} gives
					// two entries, brand→X and size→50.
					String key = infoarray.getString(i);
					GoodsDetailModel.DetailModel detailModel = returnValue.new DetailModel();
					detailModel.setKey(key);
					detailModel.setValue(infoobj.getString(key));
					// getDetails() is used without a null check, so the model's list must already
					// exist whenever info has at least one key.
					returnValue.getDetails().add(detailModel);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * 获取评论
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static CommentModel getCommentModel(JSONObject value) throws JSONException{
		// Accepts two sets of key names for the same fields. In each pair the second key is
		// checked later and so wins when both are present.
		CommentModel returnValue = new CommentModel();
		if(value.has("content")){
			returnValue.setContent(value.getString("content"));
		}
		// commentContent overrides content: {"content":"a","commentContent":"b"} gives content
		// "b". commentAt, commentId, userSkin and userAge override time, id, skin and age in the
		// same way.
		if(value.has("commentContent")){
			returnValue.setContent(value.getString("commentContent"));
		}
		if(value.has("time")){
			returnValue.setTime(value.getString("time"));
		}
		if(value.has("commentAt")){
			returnValue.setTime(value.getString("commentAt"));
		}
		if(value.has("headimg")){
			returnValue.setHeadimg(value.getString("headimg"));
		}
		if(value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		if(value.has("id")){
			// The comment id is kept as text, whichever of id or commentId supplies it.
			returnValue.setId(value.getString("id"));
		}
		if(value.has("commentId")){
			returnValue.setId(value.getString("commentId"));
		}
		if(value.has("userId")){
			returnValue.setUserId(value.getString("userId"));
		}
		if(value.has("skin")){
			returnValue.setSkin(value.getString("skin"));
		}
		if(value.has("userSkin")){
			returnValue.setSkin(value.getString("userSkin"));
		}
		if(value.has("age")){
			returnValue.setAge(value.getString("age"));
		}
		if(value.has("userAge")){
			returnValue.setAge(value.getString("userAge"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		return returnValue;
	}
	/**
	 * 获取付费申请订单详情
	 * @param value
	 * @return
	 * @throws JSONException 
	 */
	public static ApplyFufeiOrderDetailModel getApplyFufeiOrderDetailModel(JSONObject value) throws JSONException{
		// price, postage and offer are read as doubles and goodsPrice as text. orderID is read
		// with getInt here, whereas getResultModel keeps its orderID as a string.
		ApplyFufeiOrderDetailModel returnValue = new ApplyFufeiOrderDetailModel();
		if(value.has("goodsID")){
			returnValue.setGoodsID(value.getInt("goodsID"));
		}
		if(value.has("imgUrl")){
			returnValue.setImgUrl(value.getString("imgUrl"));
		}
		if(value.has("subTitle")){
			returnValue.setSubTitle(value.getString("subTitle"));
		}
		if(value.has("title")){
			returnValue.setTitle(value.getString("title"));
		}
		if(value.has("brief")){
			returnValue.setBrief(value.getString("brief"));
		}
		if(value.has("price")){
			returnValue.setPrice(value.getDouble("price"));
		}
		if(value.has("goodsPrice")){
			returnValue.setGoodsPrice(value.getString("goodsPrice"));
		}
		if(value.has("postage")){
			returnValue.setPostage(value.getDouble("postage"));
		}
		if(value.has("offer")){
			returnValue.setOffer(value.getDouble("offer"));
		}
		if(value.has("orderID")){
			returnValue.setOrderID(value.getInt("orderID"));
		}
		// The address is read as a string first so that a JSON null, which getString renders as
		// the text "null", is skipped and memberAddress stays unset. Any other non-object value
		// makes getJSONObject throw. A real object is parsed by getAddressModel, which applies its
		// own key checks.
		if(value.has("memberAddress")&&value.getString("memberAddress")!=null&&!value.getString("memberAddress").equals("null")){
			returnValue.setMemberAddress(getAddressModel(value.getJSONObject("memberAddress")));
		}
		
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		return returnValue;
	}
	
	/**
	 * 获取地址
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static AddressModel getAddressModel(JSONObject value) throws JSONException{
		// Every field is optional. isDefault is read with getInt rather than getBoolean, so a JSON
		// true or false here throws JSONException.
		AddressModel returnValue = new AddressModel();
		if(value.has("addressID")){
			returnValue.setAddressID(value.getInt("addressID"));
		}
		if(value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		if(value.has("province")){
			returnValue.setProvince(value.getString("province"));
		}
		if(value.has("city")){
			returnValue.setCity(value.getString("city"));
		}
		if(value.has("district")){
			returnValue.setDistrict(value.getString("district"));
		}
		if(value.has("zipcode")){
			returnValue.setZipcode(value.getString("zipcode"));
		}
		if(value.has("address")){
			returnValue.setAddress(value.getString("address"));
		}
		if(value.has("telephone")){
			returnValue.setTelephone(value.getString("telephone"));
		}
		if(value.has("isDefault")){
			returnValue.setIsDefault(value.getInt("isDefault"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		return returnValue;
	}
	
	/**
	 * 获取代金券
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static CouponModel getCouponModel(JSONObject value) throws JSONException{
		// money goes through getInt, which truncates a fractional number, so a money value of 5.9
		// is stored as 5. status must also be numeric.
		CouponModel returnValue = new CouponModel();
		if(value.has("code")){
			returnValue.setCode(value.getString("code"));
		}
		if(value.has("endAt")){
			returnValue.setEndAt(value.getString("endAt"));
		}
		if(value.has("money")){
			returnValue.setMoney(value.getInt("money"));
		}
		if(value.has("status")){
			returnValue.setStatus(value.getInt("status"));
		}
		return returnValue;
	}
	
	/**
	 * 获取代金券
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static CouponModel getCouponModelAndResult(JSONObject value) throws JSONException{
		// Coupon fields come from the nested "coupon" object, while result and message come from
		// the outer object. A reply such as {"result":false,"message":"x"} with no coupon sets
		// only those two fields.
		CouponModel returnValue = new CouponModel();
		if(value.has("coupon")){
			// getJSONObject throws when coupon is present but is a JSON null or not an object, so
			// an error reply must leave the key out.
			JSONObject temp = value.getJSONObject("coupon");
			if(temp.has("code")){
				returnValue.setCode(temp.getString("code"));
			}
			if(temp.has("endAt")){
				returnValue.setEndAt(temp.getString("endAt"));
			}
			if(temp.has("money")){
				returnValue.setMoney(temp.getInt("money"));
			}
			if(temp.has("status")){
				returnValue.setStatus(temp.getInt("status"));
			}
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	
	/**
	 * 获取积分兑换券
	 * @param value
	 * @return
	 * @throws JSONException 
	 */
	public static ExchangeModel getExchangeModel(JSONObject value) throws JSONException{
		// Each rate keeps its scores, money and points as ints, while the user's totals below use
		// getLong so that values above 2147483647 still fit.
		ExchangeModel returnValue = new ExchangeModel();
		if(value.has("exchangeRates")){
			JSONArray temparray = value.getJSONArray("exchangeRates");
			for(int i=0;i<temparray.length();i++){
				// Every element of exchangeRates must be an object; getJSONObject(i) throws on any
				// other element and the rates already added are lost with the model.
				JSONObject tempobj = temparray.getJSONObject(i);
				ExchangeModel.Model model = returnValue.new Model();
				if(tempobj.has("scores")){
					model.setScores(tempobj.getInt("scores"));
				}
				if(tempobj.has("money")){
					model.setMoney(tempobj.getInt("money"));
				}
				if(tempobj.has("points")){
					model.setPoints(tempobj.getInt("points"));
				}
				// Rates are appended in array order; an empty array adds nothing, so the list
				// stays as the new model created it.
				returnValue.getExchangeRates().add(model);
			}
		}
		if(value.has("userPoints")){
			returnValue.setUserPoints(value.getLong("userPoints"));
		}
		if(value.has("userScores")){
			returnValue.setUserScores(value.getLong("userScores"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	/**
	 * 获取订单
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static ConfimOrderModel getConfimOrderModel(JSONObject value) throws JSONException{
		// Each element of orders becomes one Model with goodsName and orderID as text and
		// total_fee as a double. last_fee is read separately from the top level.
		ConfimOrderModel returnValue = new ConfimOrderModel();
		if(value.has("orders")){
			JSONArray temparray = value.getJSONArray("orders");
			for(int i=0;i<temparray.length();i++){
				JSONObject tempobj = temparray.getJSONObject(i);
				// Entries are bound to returnValue and appended to its own orders list, unlike the
				// owner-taking methods, which leave adding to the caller.
				ConfimOrderModel.Model model = returnValue.new Model();
				if(tempobj.has("goodsName")){
					model.setGoodsName(tempobj.getString("goodsName"));
				}
				if(tempobj.has("orderID")){
					model.setOrderID(tempobj.getString("orderID"));
				}
				if(tempobj.has("total_fee")){
					model.setTotalFee(tempobj.getDouble("total_fee"));
				}
				returnValue.getOrders().add(model);
			}
		}
		if(value.has("last_fee")){
			returnValue.setLastFee(value.getDouble("last_fee"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	
	/**
	 * 获取我的信息model
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static WodeModel getWodeModel(JSONObject value) throws JSONException{
		// The counters are ints, while points and scores use getLong so that large balances do not
		// overflow.
		WodeModel returnValue = new WodeModel();
		if(value.has("waitPays")){
			returnValue.setWaitPays(value.getInt("waitPays"));
		}
		if(value.has("waitPoints")){
			returnValue.setWaitPoints(value.getInt("waitPoints"));
		}
		if(value.has("waitPosts")){
			returnValue.setWaitPosts(value.getInt("waitPosts"));
		}
		if(value.has("notices")){
			returnValue.setNotices(value.getInt("notices"));
		}
		if(value.has("messages")){
			returnValue.setMessages(value.getInt("messages"));
		}
		if(value.has("points")){
			returnValue.setPoints(value.getLong("points"));
		}
		if(value.has("scores")){
			returnValue.setScores(value.getLong("scores"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	
	/**
	 * 获取我的订单Model
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static WodeDingdanModel.Model getWodeDingdanModel(JSONObject value,WodeDingdanModel owner) throws JSONException{
		// Bound to owner in the same way as the goods Model, so owner must not be null, and nothing
		// is added to it here.
		WodeDingdanModel.Model model=owner.new Model();
		// status is kept as text and state as an int; both are read when present and neither
		// depends on the other.
		if(value.has("orderID"))
			model.setOrderID(value.getString("orderID"));
		if(value.has("goodsID"))
			model.setGoodsID(value.getString("goodsID"));
		if(value.has("imgUrl"))
			model.setImgUrl(value.getString("imgUrl"));
		if(value.has("brief"))
			model.setBrief(value.getString("brief"));
		if(value.has("status"))
			model.setStatus(value.getString("status"));
		if(value.has("state"))
			model.setState(value.getInt("state"));
		return model;
	}
	/**
	 * 获取我的使用券model
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static WodeShiyongquanModel.Model getWodeShiyongquanModel(JSONObject value,WodeShiyongquanModel owner) throws JSONException{
		// owner must not be null. The returned Model is only bound to it, not added.
		WodeShiyongquanModel.Model model=owner.new Model();
		// Reads the same keys as getWodeDingdanModel except status, so that field is never set on
		// these entries.
		if(value.has("orderID"))
			model.setOrderID(value.getString("orderID"));
		if(value.has("goodsID"))
			model.setGoodsID(value.getString("goodsID"));
		if(value.has("imgUrl"))
			model.setImgUrl(value.getString("imgUrl"));
		if(value.has("brief"))
			model.setBrief(value.getString("brief"));
		
		if(value.has("state"))
			model.setState(value.getInt("state"));
		return model;
	}
	/**
	 * 获取我的订单详情model
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static DingdanDetailModel getDingdanDetailModel(JSONObject value) throws JSONException{
		// Money fields (price, coupon, last_fee) are doubles; the express and pay fields are text.
		DingdanDetailModel returnValue = new DingdanDetailModel();
		if(value.has("orderID"))
			returnValue.setOrderID(value.getString("orderID"));
		if(value.has("goodsID"))
			returnValue.setGoodsID(value.getString("goodsID"));
		if(value.has("goodsPrice"))
			returnValue.setGoodsPrice(value.getString("goodsPrice"));
		if (value.has("imgUrl"))
			returnValue.setImgUrl(value.getString("imgUrl"));
		if (value.has("goodsName"))
			returnValue.setGoodsName(value.getString("goodsName"));
		if (value.has("brandName"))
			returnValue.setBrandName(value.getString("brandName"));
		if (value.has("brief"))
			returnValue.setBrief(value.getString("brief"));
		if (value.has("brief2"))
			returnValue.setBrief2(value.getString("brief2"));
		if (value.has("expressNumber"))
			returnValue.setExpressNumber(value.getString("expressNumber"));
		if (value.has("expressName"))
			returnValue.setExpressName(value.getString("expressName"));
		if (value.has("expressUrl"))
			returnValue.setExpressUrl(value.getString("expressUrl"));
		if (value.has("price"))
			returnValue.setPrice(value.getDouble("price"));
		if (value.has("coupon"))
			returnValue.setCoupon(value.getDouble("coupon"));
		if (value.has("last_fee"))
			returnValue.setLastFee(value.getDouble("last_fee"));
		if (value.has("payMode"))
			returnValue.setPayMode(value.getString("payMode"));
		// Uses the same rule as memberAddress in getApplyFufeiOrderDetailModel: the nested address
		// is parsed only when its string form is not the text "null".
		if(value.has("address")&&value.getString("address")!=null&&!value.getString("address").equals("null")){
			returnValue.setAddress(getAddressModel(value.getJSONObject("address")));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		return returnValue;
	}
	/**
	 * 获取物流信息
	 * @param value
	 * @return
	 * @throws JSONException 
	 */
	public static WuliuxinxiModel getWuliuxinxiModel(JSONObject value) throws JSONException{
		// Reads only message. The individual entries come from the two-argument overload below,
		// one call per entry object.
		WuliuxinxiModel returnValue = new WuliuxinxiModel();
		if(value.has("message"))
			returnValue.setMessage(value.getString("message"));
		return returnValue;
	}
	/**
	 * 获取物流信息
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static WuliuxinxiModel.Model getWuliuxinxiModel(JSONObject value,WuliuxinxiModel owner) throws JSONException{
		// owner must not be null. Each call builds one entry from a single time/context object.
		WuliuxinxiModel.Model returnValue=owner.new Model();
		// Both fields are text; an entry that has neither key is returned with its defaults.
		if(value.has("time"))
			returnValue.setTime(value.getString("time"));
		if(value.has("context"))
			returnValue.setContext(value.getString("context"));
		return returnValue;
	}
	/**
	 * 获取消息Model
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static XiaoxiModel.Model getXiaoxiModel(JSONObject value,XiaoxiModel owner) throws JSONException{
		// owner must not be null. The returned Model is only bound to it, not added.
		XiaoxiModel.Model model=owner.new Model();
		// threadId must be numeric. The JSON key "image" is stored through setImg, and unread goes
		// through getBoolean.
		if(value.has("content"))
			model.setContent(value.getString("content"));
		if(value.has("time"))
			model.setTime(value.getString("time"));
		if(value.has("threadId"))
			model.setThreadId(value.getInt("threadId"));
		if(value.has("headimg"))
			model.setHeadimg(value.getString("headimg"));
		if(value.has("name"))
			model.setName(value.getString("name"));
		if(value.has("unread"))
			model.setUnread(value.getBoolean("unread"));
		if(value.has("image"))
			model.setImg(value.getString("image"));
		return model;
	}
	/**
	 * 获取私信Model
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static SixinModel.Model getSixinModel(JSONObject value,SixinModel owner) throws JSONException{
		// owner must not be null. type is read as an int, so a non-numeric value throws.
		SixinModel.Model model=owner.new Model();
		if(value.has("content"))
			model.setContent(value.getString("content"));
		if(value.has("time"))
			model.setTime(value.getString("time"));
		if(value.has("type"))
			model.setType(value.getInt("type"));
		if(value.has("headimg"))
			model.setHeadimg(value.getString("headimg"));
		if(value.has("name"))
			model.setName(value.getString("name"));
		// unread goes through getBoolean and throws for anything other than a boolean or
		// "true"/"false".
		if(value.has("unread"))
			model.setUnread(value.getBoolean("unread"));
		return model;
		
	}
	
	/**
	 * 获取应用model
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static AppModel getAppModel(JSONObject value) throws JSONException{
		// appID is kept as text; the other three fields are also strings.
		AppModel returnValue = new AppModel();
		if(value.has("appID")){
			returnValue.setAppID(value.getString("appID"));
		}
		if(value.has("img")){
			returnValue.setImg(value.getString("img"));
		}
		if(value.has("browseUrl")){
			returnValue.setBrowseUrl(value.getString("browseUrl"));
		}
		if(value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		return returnValue;
	}
	
	/**
	 * 获取首页modelModel
	 * @param value
	 * @param owner
	 * @return
	 * @throws JSONException
	 */
	public static IndexModel.Model getIndexModel(JSONObject value,IndexModel owner,boolean isZhiding) throws JSONException{
		// owner must not be null. The returned Model is only bound to it, not added.
		IndexModel.Model model=owner.new Model();
		// id is read as text here, while getTopicListModel and getTopicModel read their id with
		// getInt.
		if(value.has("id"))
			model.setId(value.getString("id"));
		if(value.has("title"))
			model.setTitle(value.getString("title"));
		if(value.has("content"))
			model.setContent(value.getString("content"));
		if(value.has("domain"))
			model.setDomain(value.getString("domain"));
		if(value.has("time"))
			model.setTime(value.getString("time"));
		if(value.has("operate"))
			model.setOperate(value.getString("operate"));
		// votes and comments are longs and grade is an int, so each must be numeric or the
		// conversion throws.
		if(value.has("votes"))
			model.setVotes(value.getLong("votes"));
		if(value.has("grade"))
			model.setGrade(value.getInt("grade"));
		if(value.has("comments"))
			model.setComments(value.getLong("comments"));
		if(value.has("userId"))
			model.setUserId(value.getString("userId"));
		if(value.has("name"))
			model.setName(value.getString("name"));
		if(value.has("headimg"))
			model.setHeadimg(value.getString("headimg"));
		if(value.has("skin"))
			model.setSkin(value.getString("skin"));
		if(value.has("age"))
			model.setAge(value.getString("age"));
		if(value.has("image"))
			model.setImage(value.getString("image"));
		if(value.has("deputyName"))
			model.setDeputyName(value.getString("deputyName"));
		if(value.has("deputyHeadimg"))
			model.setDeputyHeadimg(value.getString("deputyHeadimg"));
		// The pinned flag comes only from the caller and is set after all keys are read, so every
		// returned entry has it set explicitly whatever the JSON holds.
		model.setZhiding(isZhiding);
		return model;
	}
	
	/**
	 * 获取话题列表model
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static TopicListModel getTopicListModel(JSONObject value) throws JSONException{
		// Reads only the id, as an int, and the title.
		TopicListModel model=new TopicListModel();
		if(value.has("id"))
			model.setId(value.getInt("id"));
		if(value.has("title"))
			model.setTitle(value.getString("title"));
		return model;
	}
	
	/**
	 * followers and items are read as longs, and id as an int, so each must be numeric.
	 */
	public static TopicModel getTopicModel(JSONObject value) throws JSONException{
		TopicModel model=new TopicModel();
		if(value.has("id"))
			model.setId(value.getInt("id"));
		if(value.has("title"))
			model.setTitle(value.getString("title"));
		if(value.has("content"))
			model.setContent(value.getString("content"));
		if(value.has("followers"))
			model.setFollowers(value.getLong("followers"));
		if(value.has("image"))
			model.setImage(value.getString("image"));
		if(value.has("items"))
			model.setItems(value.getLong("items"));
		return model;
	}
	
	/**
	 * id is read as a long here. The key "default" is stored through setIsdefault as an int, as is
	 * subscribe.
	 */
	public static HuatiZuModel getHuatiZuModel(JSONObject value) throws JSONException{
		HuatiZuModel model=new HuatiZuModel();
		if(value.has("id"))
			model.setId(value.getLong("id"));
		if(value.has("title"))
			model.setTitle(value.getString("title"));
		if(value.has("content"))
			model.setContent(value.getString("content"));
		if(value.has("image"))
			model.setImage(value.getString("image"));
		if(value.has("subscribe"))
			model.setSubscribe(value.getInt("subscribe"));
		if(value.has("default"))
			model.setIsdefault(value.getInt("default"));
		return model;
	}
	
	/**
	 * error must be numeric. The key "url" is stored through setFileUrl, so the model's field name
	 * differs from the server key.
	 */
	public static UploadFileModel getUploadFileModel(JSONObject value) throws JSONException{
		UploadFileModel model=new UploadFileModel();
		if(value.has("error"))
			model.setError(value.getInt("error"));
		if(value.has("url"))
			model.setFileUrl(value.getString("url"));
		return model;
	}
	
	/**
	 * 获取心得
	 * @param value
	 * @return
	 * @throws JSONException 
	 */
	public static XindeModel getXindeModel(JSONObject value) throws JSONException{
		// domain is read as a long here, whereas getIndexModel keeps domain as text. deputyName
		// goes through getInt, so a non-numeric value throws JSONException.
		XindeModel returnValue = new XindeModel();
		if(value.has("id")){
			returnValue.setId(value.getString("id"));
		}
		if(value.has("title")){
			returnValue.setTitle(value.getString("title"));
		}
		if(value.has("content")){
			returnValue.setContent(value.getString("content"));
		}
		if(value.has("time")){
			returnValue.setTime(value.getString("time"));
		}
		if(value.has("votes")){
			returnValue.setVotes(value.getLong("votes"));
		}
		if(value.has("grade")){
			returnValue.setGrade(value.getInt("grade"));
		}
		if(value.has("comments")){
			returnValue.setComments(value.getLong("comments"));
		}
		if(value.has("userId")){
			returnValue.setUserId(value.getString("userId"));
		}
		if(value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		if(value.has("headimg")){
			returnValue.setHeadimg(value.getString("headimg"));
		}
		if(value.has("skin")){
			returnValue.setSkin(value.getString("skin"));
		}
		if(value.has("age")){
			returnValue.setAge(value.getString("age"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		if(value.has("domain")){
			returnValue.setDomain(value.getLong("domain"));
		}
		if(value.has("deputyName")){
			returnValue.setDeputyName(value.getInt("deputyName"));
		}
		return returnValue;
	}
	
	/**
	 * 获取问答
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static WendaModel getWendaModel(JSONObject value) throws JSONException{
		// Unlike getXindeModel, there is no votes key, and operate is read as text.
		WendaModel returnValue = new WendaModel();
		if(value.has("id")){
			returnValue.setId(value.getString("id"));
		}
		if(value.has("title")){
			returnValue.setTitle(value.getString("title"));
		}
		if(value.has("content")){
			returnValue.setContent(value.getString("content"));
		}
		if(value.has("domain")){
			returnValue.setDomain(value.getLong("domain"));
		}
		if(value.has("time")){
			returnValue.setTime(value.getString("time"));
		}
		if(value.has("grade")){
			returnValue.setGrade(value.getInt("grade"));
		}
		if(value.has("comments")){
			returnValue.setComments(value.getLong("comments"));
		}
		if(value.has("operate")){
			returnValue.setOperate(value.getString("operate"));
		}
		if(value.has("userId")){
			returnValue.setUserId(value.getString("userId"));
		}
		if(value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		if(value.has("headimg")){
			returnValue.setHeadimg(value.getString("headimg"));
		}
		if(value.has("skin")){
			returnValue.setSkin(value.getString("skin"));
		}
		if(value.has("age")){
			returnValue.setAge(value.getString("age"));
		}
		if(value.has("result")){
			returnValue.setResult(value.getBoolean("result"));
		}
		if(value.has("message")){
			returnValue.setMessage(value.getString("message"));
		}
		if(value.has("deputyName")){
			returnValue.setDeputyName(value.getInt("deputyName"));
		}
		return returnValue;
	}
	
	/**
	 * 获取问答和答案
	 * @param value
	 * @param model
	 * @return
	 * @throws JSONException
	 */
	public static WendaModel.Model getWendaModelAndModel(JSONObject value,WendaModel model) throws JSONException{
		// Builds one answer entry bound to model without adding it to model. It reads votes but
		// not title, domain or grade.
		WendaModel.Model returnValue = model.new Model();
		if(value.has("id")){
			returnValue.setId(value.getString("id"));
		}
		if(value.has("content")){
			returnValue.setContent(value.getString("content"));
		}
		if(value.has("time")){
			returnValue.setTime(value.getString("time"));
		}
		if(value.has("votes")){
			returnValue.setVotes(value.getLong("votes"));
		}
		if(value.has("comments")){
			returnValue.setComments(value.getLong("comments"));
		}
		if(value.has("userId")){
			returnValue.setUserId(value.getString("userId"));
		}
		if(value.has("name")){
			returnValue.setName(value.getString("name"));
		}
		if(value.has("headimg")){
			returnValue.setHeadimg(value.getString("headimg"));
		}
		if(value.has("skin")){
			returnValue.setSkin(value.getString("skin"));
		}
		if(value.has("age")){
			returnValue.setAge(value.getString("age"));
		}
		if(value.has("deputyName")){
			returnValue.setDeputyName(value.getInt("deputyName"));
		}
		return returnValue;
	}
	
	/**
	 * 转换透传消息
	 * @param value
	 * @return
	 */
	public static TouchuanModel getTouchuanModel(String value){
		// Stays null for a null or empty input, so callers must check the result before using it.
		TouchuanModel returnValue = null;
		// A null or empty string returns null without parsing. A blank string such as " " passes
		// this check, but the parser then throws, and that case also ends as null.
		if(value!=null&&!value.equals("")){
			returnValue = new TouchuanModel();
			try {
				// A malformed string and a typed value that cannot be read, such as a non-numeric
				// po, both throw JSONException and land in the same catch.
				JSONObject jsonObj =new JSONObject(value);
				if(jsonObj.has("id")){
					returnValue.setId(jsonObj.getString("id"));
				}
				if(jsonObj.has("po")){
					returnValue.setPo(jsonObj.getInt("po"));
				}
				if(jsonObj.has("title")){
					returnValue.setTitle(jsonObj.getString("title"));
				}
				if(jsonObj.has("content")){
					returnValue.setContent(jsonObj.getString("content"));
				}
			} catch (JSONException e) {
				// The partly filled model is discarded, so any bad input gives null. Valid JSON
				// with none of the four keys, such as "{}", still gives a non-null model with
				// defaults.
				returnValue = null;
				e.printStackTrace();
			}
		}
		return returnValue;
	}
}
