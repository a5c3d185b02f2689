/*
 * Wraps each server endpoint in one blocking method. The method builds a request, either as query
 * text on a URL sent through NetUtil.httputil or as name/value pairs sent through
 * NetUtil.httpPostutil. It then turns the returned text into model objects, mostly by handing each
 * JSON object to JsonModelUtil and sometimes by reading fields inline. In almost every method a
 * null or empty response and a JSONException end the same way: the exception is printed and null
 * is returned, so callers test for null instead of catching. The only shared state is the NetUtil
 * and Context set in the constructor, and paging calls reuse values such as endId or a parent
 * model taken from an earlier result.
 */
package com.evmezo.utils;

import android.content.Context;
import android.net.Uri;

import com.evmezo.R;
import com.evmezo.model.DeviceModel;
import com.evmezo.model.ResultModel;
import com.evmezo.model.AddressVO;
import com.evmezo.model.OrderDetailModel;
import com.evmezo.model.OrderModel;
import com.evmezo.model.UploadFileModel;
import com.evmezo.model.UserModel;
import com.evmezo.model.city.CityModel;
import com.evmezo.model.gengduo.AppModel;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.model.meirenbang.HuatiZuModel;
import com.evmezo.model.meirenbang.IndexModel;
import com.evmezo.model.meirenbang.ListHuatiZuModel;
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
import com.evmezo.model.shiyong.GoodsDetailModel;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.model.shiyong.ListAddressModel;
import com.evmezo.model.shiyong.ListCouponModel;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.shiyong.ShopDetailModel;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.model.wode.DingdanDetailModel;
import com.evmezo.model.wode.SixinModel;
import com.evmezo.model.wode.WodeDingdanModel;
import com.evmezo.model.wode.WodeModel;
import com.evmezo.model.wode.WodeShiyongquanModel;
import com.evmezo.model.wode.WuliuxinxiModel;
import com.evmezo.model.wode.XiaoxiModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Json的Util
 *
 */
public class JsonUtil {
	/**
	 * Performs every HTTP request of this class; built once in the constructor from the same
	 * Context and reused by all methods, so requests share whatever state NetUtil keeps.
	 */
	private NetUtil netUtil;
	/**
	 * Read in getCurrentCity for the default city name resource and in login to look up the device
	 * identifier.
	 */
	private Context context;

	/**
	 * NetUtil is created here from the Context, so an instance must be built before any request
	 * method runs; getCurrentCity's fallback calls getResources on this Context, which needs it to
	 * be non-null.
	 */
	public JsonUtil(Context context) {
		this.context = context;
		netUtil = new NetUtil(context);
	}

	// 登录退出查询
	public UserModel checkLogin(int memberID, String token) {
		// memberID and token are appended as raw query text. The reply is one JSON object read by
		// JsonModelUtil.getUserModel, and null comes back when the response is empty or is not a
		// JSON object.
		UserModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/check_login?memberID=" + memberID
				+ "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getUserModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public DeviceModel deviceLog(String deviceCode, String version, String cityName, int coverAdID) {
		DeviceModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/device_log";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceCode", deviceCode));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("cityName", cityName));
		// -1 marks "no cover ad": with coverAdID -1 the coverAdID pair is left out of the POST
		// body, while any other value, 0 included, is sent as its decimal text, e.g. 42 becomes
		// "42".
		if (coverAdID != -1) {
			params.add(new BasicNameValuePair("coverAdID", coverAdID + ""));
		}
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getDeviceModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel insertDeviceChannel(String deviceCode, String channel, String cityName) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/insert_device";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceCode", deviceCode));
		params.add(new BasicNameValuePair("channel", channel));
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("cityID", cityName));
		// Posted as form pairs instead of query text; the reply is read as a ResultModel, and null
		// means the response was empty or not a JSON object.
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	// /get_city_list
	public List<CityModel> getCityList() {
		// Unlike the other list methods, the list exists from the start, and a parse failure
		// replaces any partly filled list with a fresh empty one, so this code hands back either
		// every city or an empty list, never a partial list from its own failure path.
		List<CityModel> temp = new ArrayList<CityModel>();
		String url = "http://www.trialshop.example/apptry/1.1/get_city_list";
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// The reply must be a bare JSON array; an object reply throws here and leaves the
				// empty list.
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.add(JsonModelUtil.getCityModel(jsonarray
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
				temp = new ArrayList<CityModel>();
				e.printStackTrace();
			}
		}
		return temp;
	}

	public CityModel getCurrentCity(String name) {
		CityModel temp;
		String url = "http://www.trialshop.example/apptry/1.1/get_current_city";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		String bytetemp = netUtil.httpPostutil(url, params);

		// Both an empty response and a parse failure fall back to city ID 1 named from
		// R.string.city_default, so the caller gets a usable city in place of null in either case.
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getCityModel(jsonobject);
			} catch (JSONException e) {
				temp = new CityModel();
				temp.setCityId(1);
				temp.setCityName(context.getResources().getString(
						R.string.city_default));
				e.printStackTrace();
			}
		} else {
			temp = new CityModel();
			temp.setCityId(1);
			temp.setCityName(context.getResources().getString(
					R.string.city_default));
		}
		return temp;
	}

	public GoodsModel getGoodsList(int pageIndex, int pageSize, int selectType,
			int viewType, int cityID, String coordinate, Integer categoryID,
			Integer memberID, int sort) {
		GoodsModel temp = null;
		// Every int argument and the coordinate text are always sent. The two Integer arguments
		// are optional and appended after sort only when not null, e.g. sort 2, categoryID null
		// and memberID 7 end the URL with ...&sort=2&memberID=7 and no categoryID key.
		String url = "http://www.trialshop.example/apptry/1.1/get_goods_list3?from=0"
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&selectType=" + selectType + "&viewType=" + viewType
				+ "&cityID=" + cityID + "&coordinate=" + coordinate + "&sort="
				+ sort;
		if (categoryID != null) {
			url = url + "&categoryID=" + categoryID;
		}
		if (memberID != null) {
			url = url + "&memberID=" + memberID;
		}
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new GoodsModel();
				JSONObject tempjson = new JSONObject(bytetemp);
				// totalRecords and goodsInfo are read with getInt and getJSONArray, which throw
				// when the key is missing, so a reply lacking either makes the whole page null;
				// the ad keys below are optional.
				temp.setTotalRecords(tempjson.getInt("totalRecords"));
				JSONArray tempjsonarray = tempjson.getJSONArray("goodsInfo");
				for (int i = 0; i < tempjsonarray.length(); i++) {
					// The item parser receives the page model temp along with each item object, so
					// every item is built with the GoodsModel it is added to.
					temp.getItems().add(
							JsonModelUtil.getGoodsModel(
									tempjsonarray.getJSONObject(i), temp));
				}
				// ad1 is a list collected into getAdItems, while ad2 is a single object stored
				// with setAdModel; either may be absent.
				if (tempjson.has("ad1")) {
					JSONArray adJsonarray = tempjson.getJSONArray("ad1");
					for (int i = 0; i < adJsonarray.length(); i++) {
						temp.getAdItems().add(
								JsonModelUtil.getGoodsAdModel(adJsonarray
										.getJSONObject(i)));
					}
				}
				if (tempjson.has("ad2")) {
					temp.setAdModel(JsonModelUtil
							.getGoodsAdModel(tempjson.getJSONObject("ad2")));
				}
			} catch (JSONException e) {
				// A failure part way through drops the items already read: the caller gets null,
				// never a partial page.
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 试用商品的一页（旧版 IndexActivity 用），默认排序
	 */
	public com.evmezo.model.GoodsModel getGoodsList(int pageIndex, int pageSize, int selectType, int viewType,
			int cityID, String coordinate, Integer categoryID, Integer memberID) {
		// Same endpoint as the overload above but no sort key is sent. The two Integer arguments
		// are dropped through the inline conditionals when null, e.g. categoryID 3 and memberID
		// null add only &categoryID=3.
		String url = "http://www.trialshop.example/apptry/1.1/get_goods_list3?from=0&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize + "&selectType=" + selectType + "&viewType=" + viewType + "&cityID=" + cityID
				+ "&coordinate=" + coordinate + (categoryID == null ? "" : "&categoryID=" + categoryID)
				+ (memberID == null ? "" : "&memberID=" + memberID);
		String bytetemp = netUtil.httputil(url);
		if (bytetemp == null || bytetemp.equals("")) {
			return null;
		}
		try {
			// Only totalRecords and goodsInfo are required here. Fields inside each item use opt
			// reads, so a missing field becomes 0, an empty string or false instead of failing the
			// page. Unlike the other overload, ad1 and ad2 are not read and items are filled
			// inline instead of through JsonModelUtil.
			JSONObject o = new JSONObject(bytetemp);
			com.evmezo.model.GoodsModel temp = new com.evmezo.model.GoodsModel();
			temp.setTotalRecords(o.getInt("totalRecords"));
			JSONArray items = o.getJSONArray("goodsInfo");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				com.evmezo.model.GoodsModel.Model m = new com.evmezo.model.GoodsModel.Model();
				m.setGoodsID(item.optInt("goodsID"));
				m.setImgUrl(item.optString("imgUrl"));
				m.setName(item.optString("name"));
				m.setBrandName(item.optString("brandName"));
				m.setBrief(item.optString("brief"));
				// The reply names this flag new, which is stored through setIsNew.
				m.setIsNew(item.optBoolean("new"));
				m.setState(item.optInt("state"));
				m.setGoodsState(item.optInt("goodsState"));
				m.setStoreName(item.optString("storeName"));
				temp.getItems().add(m);
			}
			return temp;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public GoodsModel getThemeStores(int themeID, int pageIndex, int pageSize,
			int cityID, Integer memberID) {
		GoodsModel temp = null;
		// themeID, paging and cityID are always sent; memberID is appended only when not null.
		String url = "http://www.trialshop.example/apptry/1.1/theme_stores?from=0"
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&themeID=" + themeID + "&cityID=" + cityID;
		if (memberID != null) {
			url = url + "&memberID=" + memberID;
		}
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new GoodsModel();
				JSONObject tempjson = new JSONObject(bytetemp);
				// totalRecords and goodsInfo are required exactly as in getGoodsList, and the
				// theme object is optional; when present it is parsed into its own model with
				// setThemeModel.
				temp.setTotalRecords(tempjson.getInt("totalRecords"));
				JSONArray tempjsonarray = tempjson.getJSONArray("goodsInfo");
				for (int i = 0; i < tempjsonarray.length(); i++) {
					temp.getItems().add(
							JsonModelUtil.getGoodsModel(
									tempjsonarray.getJSONObject(i), temp));
				}
				if (tempjson.has("theme")) {
					temp.setThemeModel(JsonModelUtil
							.getThemeModel(tempjson.getJSONObject("theme")));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public List<CategoryModel> getCategoryList() {
		List<CategoryModel> temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_category_list";
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// The list is created before parsing, so an empty JSON array gives an empty list,
				// while an empty response leaves null and a parse error resets to null; callers
				// must tell empty apart from failed.
				temp = new ArrayList<CategoryModel>();
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.add(JsonModelUtil.getCategoryModel(jsonarray
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public UserModel login(String account, String password, int cityID) {
		UserModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("cityID", cityID + ""));
		// The device identifier is looked up through ImeiUtil with the stored Context on every
		// call and sent next to the credentials and city.
		params.add(new BasicNameValuePair("deviceCode", ImeiUtil
				.getImei(context)));
		params.add(new BasicNameValuePair("from", "0"));
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getUserModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public UserModel register(String email, String pwd, String name) {
		UserModel temp = null;
		// Uses the appweb path with no version segment, unlike login, but the reply goes through
		// the same getUserModel parser, so both return the same model type.
		String url = "http://www.trialshop.example/appweb/register";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("from", "0"));
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getUserModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ApplyOrderDetail getApplyOrderDetail(String goodsID, int memberID, String token, String coordinate, int cityID) {
		ApplyOrderDetail temp = null;
		// goodsID is taken as text here but as an int in applyOrder, so a caller holding an int
		// converts it before this call.
		String url = "http://www.trialshop.example/apptry/1.1/get_apply_order_detail?from=0"
				+ "&goodsID=" + goodsID + "&memberID=" + memberID
				+ "&token=" + token + "&coordinate=" + coordinate + "&cityID="
				+ cityID;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getApplyOrderDetail(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ShiYongQuanModel applyOrder(int goodsID, int memberID, int shopID, String fullname, String mobilePhone, String token, String coordinate, String deviceCode, String eventCode) {
		ShiYongQuanModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/apply_order";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("goodsID", goodsID + ""));
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("shopID", shopID + ""));
		params.add(new BasicNameValuePair("fullname", fullname));
		params.add(new BasicNameValuePair("mobilePhone", mobilePhone));
		params.add(new BasicNameValuePair("token", token));
		// eventCode is optional: null leaves the key out of the POST body, whereas an empty string
		// is still sent.
		if (eventCode != null)
			params.add(new BasicNameValuePair("eventCode", eventCode));
		params.add(new BasicNameValuePair("coordinate", coordinate));
		params.add(new BasicNameValuePair("deviceCode", deviceCode));
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				// Parsed with getCardInfoModel, the same parser getOrderDetail(String, int,
				// String) uses, so both return a ShiYongQuanModel built the same way.
				temp = JsonModelUtil.getCardInfoModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 为试用券设置领取提醒（旧版 CardInfoActivity 用）
	 */
	public ResultModel setNotification(String orderID, int memberID, String token) {
		// orderID travels as text while memberID is converted with + "" before it joins the POST
		// pairs; the reply is read as a ResultModel.
		ResultModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/set_notification";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("orderID", orderID));
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = JsonModelUtil.getResultModel(new JSONObject(bytetemp));
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel useOrder(String orderID, int memberID, int shopID, String token) {
		ResultModel temp = null;
		// All four values go in the query string, in the order orderID, memberID, token, shopID,
		// and the reply is a plain ResultModel.
		String url = "http://www.trialshop.example/apptry/1.1/use_order" + "?orderID="
				+ orderID + "&memberID=" + memberID + "&token=" + token
				+ "&shopID=" + shopID;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public List<StoreModel> getShopList(int goodsId, int cityId, String coordinate, Integer areaID, Integer lotID) {
		List<StoreModel> temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_shop_list?goodsID="
				+ goodsId + "&cityID=" + cityId + "&coordinate=" + coordinate;
		// areaID and lotID are optional filters, each appended only when not null.
		if (areaID != null) {
			url += "&areaID=" + areaID;
		}
		if (lotID != null) {
			url += "&lotID=" + lotID;
		}
		// selectType is derived from the coordinate, not passed in: a non-empty coordinate sends
		// selectType=0, and null or empty sends selectType=1, e.g. coordinate "" gives
		// ...&coordinate=&selectType=1.
		if (coordinate != null && !coordinate.equals("")) {
			url += "&selectType=0";
		} else {
			url += "&selectType=1";
		}
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// As in getCategoryList, an empty array gives an empty list while a failure gives
				// null.
				temp = new ArrayList<StoreModel>();
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.add(JsonModelUtil.getStoreModel(jsonarray
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ShopDetailModel getShopDetailModel(int shopID, String coordinate) {
		ShopDetailModel temp = null;
		// The reply is one object read by getShopDetailModel, the same parser changeShop uses.
		String url = "http://www.trialshop.example/apptry/1.1/get_shop_detail" + "?shopID="
				+ shopID + "&coordinate=" + coordinate;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getShopDetailModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ShopDetailModel changeShop(String orderID, int memberID,
			String token, int shopID, String coordinate) {
		ShopDetailModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/change_shop";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderID", orderID + ""));
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("shopID", shopID + ""));
		params.add(new BasicNameValuePair("coordinate", coordinate));
		// The POST reply is parsed with the same getShopDetailModel as getShopDetailModel(int,
		// String), so both methods return the same type.
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getShopDetailModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public DuiHuanMaModel viewOrderCashCode(String orderID, String twocode, int memberID, String token, String coordinate) {
		DuiHuanMaModel temp = null;
		// twocode and coordinate are appended unchanged as query text alongside the order and
		// member values.
		String url = "http://www.trialshop.example/apptry/1.1/view_order_cash_code"
				+ "?from=0&orderID=" + orderID + "&memberID=" + memberID
				+ "&token=" + token + "&twocode=" + twocode + "&coordinate="
				+ coordinate;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getDuiHuanMaModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel shareGoods(String orderID, int memberID, String token) {
		ResultModel temp = null;
		// Sent as GET with the order, member and token; the reply carries only a result, read as a
		// ResultModel.
		String url = "http://www.trialshop.example/apptry/1.1/share_goods" + "?orderID="
				+ orderID + "&memberID=" + memberID + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public GoodsDetailModel getGoodsDetail(String goodsId) {
		GoodsDetailModel temp = null;
		// This variant calls get_goods_detail2 and leaves all parsing to JsonModelUtil; the int
		// overload below calls get_goods_detail and parses inline into a different
		// GoodsDetailModel class.
		String url = "http://www.trialshop.example/apptry/1.1/"
				+ "get_goods_detail2?from=0&goodsID=" + goodsId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getGoodsDetailModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;

	}

	/**
	 * 商品详情（旧版 InfoActivity 用）：含会员的申领状态、领取方式、离坐标最近的门店和注意事项
	 */
	public com.evmezo.model.GoodsDetailModel getGoodsDetail(int goodsId, Integer memberID, String coordinate, int cityID) {
		// A null memberID still sends the memberID key with an empty value, e.g. goodsId 5 and
		// memberID null give ...goodsID=5&memberID=&coordinate=...
		String url = "http://www.trialshop.example/apptry/1.1/get_goods_detail?from=0&goodsID=" + goodsId
				+ "&memberID=" + (memberID == null ? "" : memberID) + "&coordinate=" + coordinate + "&cityID=" + cityID;
		return fullGoodsDetail(netUtil.httputil(url));
	}

	/**
	 * 用特权码取它对应的商品（旧版 PrivilegeActivity 用）
	 */
	public com.evmezo.model.GoodsDetailModel getEventCode(String eventCode, int memberID, int cityID) {
		// Shares fullGoodsDetail with getGoodsDetail(int, ...), so looking up an event code
		// returns the same detail type as a plain goods lookup.
		String url = "http://www.trialshop.example/apptry/1.1/get_event_code?from=0&eventCode=" + eventCode
				+ "&memberID=" + memberID + "&cityID=" + cityID;
		return fullGoodsDetail(netUtil.httputil(url));
	}

	/**
	 * Shared parser for the two inline detail requests; it takes the raw response text so each
	 * caller only builds a URL. Empty text or malformed JSON gives null.
	 */
	private com.evmezo.model.GoodsDetailModel fullGoodsDetail(String bytetemp) {
		if (bytetemp == null || bytetemp.equals("")) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(bytetemp);
			com.evmezo.model.GoodsDetailModel temp = new com.evmezo.model.GoodsDetailModel();
			// result defaults to true when the reply has no result key, so a reply carrying only
			// goods fields counts as success; an explicit false is kept for the caller to test.
			temp.setResult(o.optBoolean("result", true));
			temp.setGoodsID(o.optInt("goodsID"));
			temp.setName(o.optString("name"));
			temp.setImgUrl(o.optString("imgUrl"));
			temp.setSmallImgUrl(o.optString("smallImgUrl"));
			temp.setState(o.optInt("state"));
			temp.setDate(o.optString("date"));
			temp.setNumber(o.optInt("number"));
			// The type, shop and process values are written straight into public fields instead of
			// through setters; missing keys become 0 or an empty string.
			temp.typeOfPost = o.optInt("typeOfPost");
			temp.typeOfSelf = o.optInt("typeOfSelf");
			temp.shopId = o.optInt("shopId");
			temp.shopName = o.optString("shopName");
			temp.shopAddress = o.optString("shopAddress");
			temp.shopDistance = o.optString("shopDistance");
			temp.shopTelephone = o.optString("shopTelephone");
			temp.shopCount = o.optInt("shopCount");
			temp.processUrl = o.optString("processUrl");
			temp.shopAdImgUrl = o.optString("shopAdImgUrl");
			// noticeList and details are optional: the null test inside each loop condition makes
			// a missing array add nothing instead of throwing.
			JSONArray notices = o.optJSONArray("noticeList");
			for (int i = 0; notices != null && i < notices.length(); i++) {
				temp.noticeList.add(notices.getString(i));
			}
			JSONArray details = o.optJSONArray("details");
			for (int i = 0; details != null && i < details.length(); i++) {
				com.evmezo.model.GoodsDetailModel.DetailModel d = new com.evmezo.model.GoodsDetailModel.DetailModel();
				// Inside details, key and value are read with getString, so an entry lacking
				// either throws and the whole detail becomes null.
				d.setKey(details.getJSONObject(i).getString("key"));
				d.setValue(details.getJSONObject(i).getString("value"));
				temp.getDetails().add(d);
			}
			return temp;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<CommentModel> getGoodsComments(String goodsId) {
		List<CommentModel> temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/"
				+ "get_goods_comments?from=0&goodsID=" + goodsId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// An empty response gives null, an empty array an empty list, and a parse failure
				// null again.
				temp = new ArrayList<CommentModel>();
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.add(JsonModelUtil.getCommentModel(jsonarray
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;

	}

	public ApplyFufeiOrderDetailModel getApplyFufeiOrderDetailModel(String goodsID, int memberID, String token, String deviceCode) {
		ApplyFufeiOrderDetailModel temp = null;
		// goodsID, memberID, token and deviceCode are all sent as GET query text; the reply is a
		// single object.
		String url = "http://www.trialshop.example/apptry/1.1/"
				+ "get_post_apply_order_detail?from=0&goodsID=" + goodsID
				+ "&memberID=" + memberID + "&token=" + token + "&deviceCode="
				+ deviceCode;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getApplyFufeiOrderDetailModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * /save_member_address?memberID=10&token=xxxxxxx&addressID=可选参数 &name=&
	 * province=&city=&address=&district=&isDefault=0&zipcode=&telephone =
	 */
	public AddressModel saveOrUpdateMemberAddress(int memberId, String token,
			Integer addressID, String name, String province, String city,
			String district, String zipcode, String address, String telephone, int isDefault) {
		AddressModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/save_member_address";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberID", memberId + ""));
		params.add(new BasicNameValuePair("token", token));
		// The addressID key is always present: null becomes an empty value, any other value its
		// decimal text, e.g. 666 becomes "666".
		if (addressID == null) {
			params.add(new BasicNameValuePair("addressID", ""));
		} else {
			params.add(new BasicNameValuePair("addressID", addressID.toString()));
		}
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("province", province));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("district", district));
		params.add(new BasicNameValuePair("zipcode", zipcode));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("telephone", telephone));
		// isDefault is sent as a plain integer text and the reply is read back as the saved
		// AddressModel.
		params.add(new BasicNameValuePair("isDefault", isDefault + ""));
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getAddressModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ListAddressModel getMemberAddresses(int memberId, String token) {
		ListAddressModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_member_addresses"
				+ "?memberID=" + memberId + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new ListAddressModel();
				// A success reply is a bare JSON array of addresses; an error reply is an object,
				// which makes this constructor throw and sends control to the fallback below.
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.getItems().add(JsonModelUtil.getAddressModel(jsonarray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				// The fallback re-reads the same text as an object and keeps only result and
				// message, each when present, in a fresh model with no items. Addresses read
				// before the failure are dropped, and text that is neither array nor object gives
				// null.
				try {
					temp = new ListAddressModel();
					JSONObject jsonobj = new JSONObject(bytetemp);
					if(jsonobj.has("result")){
						temp.setResult(jsonobj.getBoolean("result"));
					}
					if(jsonobj.has("message")){
						temp.setMessage(jsonobj.getString("message"));
					}
				}catch(JSONException ee){
					temp = null;
					ee.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * /delete_member_address?from=0&memberID=10&token=xxxx&addressID=666
	 */
	public ResultModel deleteMemberAddress(int memberId, String token,
			int addressID) {
		ResultModel temp = null;
		// memberId, token and addressID travel as GET query text; the reply is read as a
		// ResultModel.
		String url = "http://www.trialshop.example/apptry/1.1/delete_member_address"
				+ "?from=0&memberID=" + memberId + "&token=" + token
				+ "&addressID=" + addressID;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 获取用户优惠券 /get_user_coupon?from=0&memberID=10&token=xxxxxxx
	 */
	public ListCouponModel getUserCoupon(int memberId, String token) {
		ListCouponModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_user_coupon?from=0"
				+ "&memberID=" + memberId + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new ListCouponModel();
				// Same two-shape handling as getMemberAddresses: an array of coupons on success,
				// otherwise an object whose result and message are kept in an empty
				// ListCouponModel, or null if the text is neither.
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.getItems().add(JsonModelUtil.getCouponModel(jsonarray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				try {
					temp = new ListCouponModel();
					JSONObject jsonobj = new JSONObject(bytetemp);
					if(jsonobj.has("result")){
						temp.setResult(jsonobj.getBoolean("result"));
					}
					if(jsonobj.has("message")){
						temp.setMessage(jsonobj.getString("message"));
					}
				}catch(JSONException ee){
					temp = null;
					ee.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 绑定优惠券 /bind_coupon?from=0&memberID=10&token=xxxxxxx&code=1234
	 */
	public CouponModel bindCoupon(int memberId, String token, String code) {
		CouponModel temp = null;
		// Only the code passes through Uri.encode, so reserved characters such as spaces or & in a
		// typed code are percent-encoded and cannot split the query; memberId and token are
		// appended as given.
		String url = "http://www.trialshop.example/apptry/1.1/bind_coupon?from=0"
				+ "&memberID=" + memberId + "&token=" + token
				+ "&code=" + Uri.encode(code);
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				// Read with getCouponModelAndResult rather than getCouponModel, the parser
				// getUserCoupon applies to each list entry.
				temp = JsonModelUtil.getCouponModelAndResult(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}

		}
		return temp;
	}

	public ExchangeModel getExchange(int memberId, String token) {
		ExchangeModel temp = null;
		// Only member and token are sent; the whole reply object goes to getExchangeModel.
		String url = "http://www.trialshop.example/apptry/1.1/get_exchange?from=0"
				+ "&memberID=" + memberId + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getExchangeModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}

		}
		return temp;
	}

	public ResultModel exchangeCoupon(int memberId, String token, int money, int mode) {
		ResultModel temp = null;
		// money and mode go out as plain integers with no range check here; the server's answer
		// comes back as a ResultModel.
		String url = "http://www.trialshop.example/apptry/1.1/exchange_coupon?from=0"
				+ "&memberID=" + memberId + "&token=" + token + "&money="
				+ money + "&mode=" + mode;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}

		}
		return temp;
	}

	public ResultModel placeAnOrder(int goodsID, int memberID, String coupon, int addressID, String token, String deviceCode, String eventCode) {
		ResultModel temp = null;
		// Unlike applyOrder, every value here goes in the GET query, and coupon, addressID and
		// eventCode are appended whatever their value instead of being left out.
		String url = "http://www.trialshop.example/apptry/1.1/place_an_order" + "?from=0"
				+ "&memberID=" + memberID + "&token=" + token + "&goodsID="
				+ goodsID + "&deviceCode=" + deviceCode + "&addressID="
				+ addressID + "&coupon=" + coupon + "&eventCode=" + eventCode;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel finishOrder(String orderIDs, int memberID, String token, String pay_mode_sel) {
		ResultModel temp = null;
		// orderIDs is one string, sent unchanged, and pay_mode_sel is passed through as given.
		String url = "http://www.trialshop.example/apptry/1.1/finish_order" + "?from=0"
				+ "&memberID=" + memberID + "&token=" + token + "&orderIDs="
				+ orderIDs + "&pay_mode_sel=" + pay_mode_sel;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ConfimOrderModel confirmOrder(String orderIDs, int memberID, String token) {
		ConfimOrderModel temp = null;
		// Same orderIDs string as finishOrder; the reply is read by getConfimOrderModel.
		String url = "http://www.trialshop.example/apptry/1.1/confirm_order" + "?from=0"
				+ "&memberID=" + memberID + "&token=" + token + "&orderIDs="
				+ orderIDs;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getConfimOrderModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public WodeModel getwode(int memberID, String token) {
		WodeModel temp = null;
		// Goes to the appweb path, not the apptry path the order calls use.
		String url = "http://www.trialshop.example/appweb/1.1/my?from=0" + "&memberID="
				+ memberID + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getWodeModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public WodeDingdanModel getUserPostOrders(int memberID, int selectType, String token, int pageIndex, int pageSize) {
		WodeDingdanModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_user_post_orders?from=0"
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&selectType=" + selectType + "&memberID=" + memberID
				+ "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// Every top-level key is optional: result, message and totalRecords are copied
				// only when present, and a missing orderInfo leaves the item list empty, so an
				// error object such as result false with a message still yields a model, not null.
				temp = new WodeDingdanModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				if(tempjsonobj.has("result")){
					temp.setResult(tempjsonobj.getBoolean("result"));
				}
				if(tempjsonobj.has("message")){
					temp.setMessage(tempjsonobj.getString("message"));
				}
				if(tempjsonobj.has("totalRecords")){
					temp.setTotalRecords(tempjsonobj.getInt("totalRecords"));
				}
				if(tempjsonobj.has("orderInfo")){
					JSONArray tempjson = tempjsonobj.getJSONArray("orderInfo");
					for (int i = 0; i < tempjson.length(); i++) {
						JSONObject jsonobject = tempjson.getJSONObject(i);
						// Each order is parsed with temp as its parent before being added to
						// temp's items.
						temp.getItems().add(JsonModelUtil.getWodeDingdanModel(jsonobject, temp));
					}
				}

			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public WodeShiyongquanModel getOrderList(int memberID, int selectType, String token, int pageIndex, int pageSize) {
		WodeShiyongquanModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_order_list?from=0"
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&selectType=" + selectType + "&memberID=" + memberID
				+ "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// Same optional-key handling as getUserPostOrders, with items built by
				// getWodeShiyongquanModel against the get_order_list endpoint.
				temp = new WodeShiyongquanModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				if(tempjsonobj.has("result")){
					temp.setResult(tempjsonobj.getBoolean("result"));
				}
				if(tempjsonobj.has("message")){
					temp.setMessage(tempjsonobj.getString("message"));
				}
				if(tempjsonobj.has("totalRecords")){
					temp.setTotalRecords(tempjsonobj.getInt("totalRecords"));
				}
				if(tempjsonobj.has("orderInfo")){
					JSONArray tempjson = tempjsonobj.getJSONArray("orderInfo");
					for (int i = 0; i < tempjson.length(); i++) {
						JSONObject jsonobject = tempjson.getJSONObject(i);
						temp.getItems().add(
								JsonModelUtil.getWodeShiyongquanModel(jsonobject,
										temp));
					}
				}

			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 试用券(type 0, get_order_list)或订单(type 1, get_user_post_orders)的一页（旧版 UserActivity、IndexActivity 用）；
	 * 旧版订单的"已经付款"(selectType 2)即现在已付款发货的订单(4)
	 */
	public OrderModel getOrderList(int type, int memberID, String token, int selectType, int pageIndex, int pageSize) {
		// type 0 selects get_order_list and any other value get_user_post_orders. For type 1,
		// selectType 2 is sent as 4 and every other value passes through, e.g. type 1 with 2 sends
		// selectType=4, while type 0 with 2 sends 2.
		String url = "http://www.trialshop.example/apptry/1.1/" + (type == 0 ? "get_order_list" : "get_user_post_orders")
				+ "?from=0&memberID=" + memberID + "&token=" + token + "&selectType=" + (type == 1 && selectType == 2 ? 4 : selectType)
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp == null || bytetemp.equals("")) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(bytetemp);
			// An explicit result false returns null; a reply with no result key counts as success.
			if (!o.optBoolean("result", true)) {
				return null;
			}
			OrderModel temp = new OrderModel();
			// The model keeps the caller's selectType, not the value sent, so type 1 with
			// selectType 2 stores 2 though 4 went to the server.
			temp.selectType = selectType;
			temp.setTotalRecords(o.optInt("totalRecords"));
			JSONArray items = o.optJSONArray("orderInfo");
			// orderInfo is optional, and missing item fields fall back to 0 or an empty string
			// through the opt reads.
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				OrderModel.Model m = new OrderModel.Model();
				m.setOrderID(item.optInt("orderID"));
				m.setGoodsID(item.optInt("goodsID"));
				m.setImgUrl(item.optString("imgUrl"));
				m.setBrief(item.optString("brief"));
				temp.getItems().add(m);
			}
			return temp;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public ShiYongQuanModel getOrderDetail(String orderID, int memberID, String token) {
		ShiYongQuanModel temp = null;
		// Same endpoint as getOrderDetail with type 0, but without coordinate, and parsed by
		// getCardInfoModel instead of inline.
		String url = "http://www.trialshop.example/apptry/1.1/get_order_detail?from=0"
				+ "&orderID=" + orderID + "&memberID=" + memberID + "&token="
				+ token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getCardInfoModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 订单详情（旧版界面 UserActivity、PayResultActivity 用）：type 0 为试用券(get_order_detail)，
	 * 1 为邮寄订单(get_post_order_detail)
	 */
	public OrderDetailModel getOrderDetail(int type, int orderID, int memberID, String token, String coordinate) {
		// type 0 selects get_order_detail, any other value get_post_order_detail; coordinate is
		// sent for both.
		String url = "http://www.trialshop.example/apptry/1.1/" + (type == 0 ? "get_order_detail" : "get_post_order_detail")
				+ "?from=0&orderID=" + orderID + "&memberID=" + memberID + "&token=" + token + "&coordinate=" + coordinate;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp == null || bytetemp.equals("")) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(bytetemp);
			OrderDetailModel temp = new OrderDetailModel();
			// result defaults to true and message to an empty string, so a reply without result
			// reads as success.
			temp.result = o.optBoolean("result", true);
			temp.message = o.optString("message");
			temp.orderID = o.optString("orderID");
			temp.goodsID = o.optInt("goodsID");
			temp.imgUrl = o.optString("imgUrl");
			temp.brandName = o.optString("brandName");
			temp.goodsName = o.optString("goodsName");
			temp.brief = o.optString("brief");
			temp.brief2 = o.optString("brief2");
			temp.expressName = o.optString("expressName");
			temp.expressNumber = o.optString("expressNumber");
			temp.shopID = o.optInt("shopID");
			temp.shopName = o.optString("shopName");
			temp.distance = o.optString("distance");
			temp.explain = o.optString("explain");
			// The reply key isRmind is stored in the rmind field.
			temp.rmind = o.optBoolean("isRmind");
			// address comes in two shapes. An object is copied into memberAddress field by field,
			// with province, district, zipcode and address stored as prov, area, postCode and
			// subAddr; anything else is read as text into address, and memberAddress then stays
			// null.
			JSONObject a = o.optJSONObject("address");
			if (a != null) {
				temp.memberAddress = new AddressVO();
				temp.memberAddress.addressID = a.optInt("addressID");
				temp.memberAddress.name = a.optString("name");
				temp.memberAddress.prov = a.optString("province");
				temp.memberAddress.city = a.optString("city");
				temp.memberAddress.area = a.optString("district");
				temp.memberAddress.postCode = a.optString("zipcode");
				temp.memberAddress.subAddr = a.optString("address");
				temp.memberAddress.phone = a.optString("telephone");
			} else {
				temp.address = o.optString("address");
			}
			return temp;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public ResultModel commentGoods(String orderID, int memberID, String token, String comment) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/comment_goods";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderID", orderID));
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("from","0"));
		// Posted as form pairs so the comment text travels in the body; the reply is a
		// ResultModel.
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public DingdanDetailModel getPostOrderDetail(int memberID, String token, String orderID) {
		DingdanDetailModel temp = null;
		// Arguments arrive as memberID, token, orderID but are appended orderID first; the reply
		// is read by getDingdanDetailModel.
		String url = "http://www.trialshop.example/apptry/1.1/get_post_order_detail?from=0"
				+ "&orderID=" + orderID + "&memberID=" + memberID + "&token="
				+ token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getDingdanDetailModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public WuliuxinxiModel getWuliuData(String url) {
		WuliuxinxiModel temp = null;
		// The caller supplies the full URL; nothing is added to it here.
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				// The top-level object is parsed first, then each entry of the optional data array
				// is parsed with that model as parent and added to its items.
				temp = JsonModelUtil.getWuliuxinxiModel(jsonobject);
				if(jsonobject.has("data")){
					JSONArray jsonarray = jsonobject.getJSONArray("data");
					for (int i = 0; i < jsonarray.length(); i++) {
						temp.getItems().add(
								JsonModelUtil.getWuliuxinxiModel(jsonarray.getJSONObject(i), temp));
					}
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;

	}

	public XiaoxiModel messageList(int pageIndex, int memberID, String token) {
		XiaoxiModel temp = null;
		// The page number goes under the key page, and the reply uses rows for the total and
		// records for the items, unlike the totalRecords and orderInfo of the order lists; each
		// key is optional.
		String url = "http://www.trialshop.example/appweb/1.1/message_list?from=0" + "&page="
				+ pageIndex + "&memberID=" + memberID + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new XiaoxiModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				if (tempjsonobj.has("result")) {
					temp.setResult(tempjsonobj.getBoolean("result"));
				}
				if (tempjsonobj.has("message")) {
					temp.setMessage(tempjsonobj.getString("message"));
				}
				if (tempjsonobj.has("rows")) {
					temp.setTotalRecords(tempjsonobj.getInt("rows"));
				}
				if (tempjsonobj.has("records")) {
					JSONArray tempjson = tempjsonobj.getJSONArray("records");
					for (int i = 0; i < tempjson.length(); i++) {
						JSONObject jsonobject = tempjson.getJSONObject(i);
						temp.getItems().add(
								JsonModelUtil
										.getXiaoxiModel(jsonobject, temp));
					}
				}

			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public XiaoxiModel noticeList(int pageIndex, int memberID, String token) {
		XiaoxiModel temp = null;
		// Same reply layout and parsing as messageList, against notice_list.
		String url = "http://www.trialshop.example/appweb/1.1/notice_list?from=0" + "&page="
				+ pageIndex + "&memberID=" + memberID + "&token=" + token;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new XiaoxiModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				if (tempjsonobj.has("result")) {
					temp.setResult(tempjsonobj.getBoolean("result"));
				}
				if (tempjsonobj.has("message")) {
					temp.setMessage(tempjsonobj.getString("message"));
				}
				if (tempjsonobj.has("rows")) {
					temp.setTotalRecords(tempjsonobj.getInt("rows"));
				}
				if (tempjsonobj.has("records")) {
					JSONArray tempjson = tempjsonobj.getJSONArray("records");
					for (int i = 0; i < tempjson.length(); i++) {
						JSONObject jsonobject = tempjson.getJSONObject(i);
						temp.getItems().add(
								JsonModelUtil
										.getXiaoxiModel(jsonobject, temp));
					}
				}

			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public SixinModel thread(int pageIndex, int memberID, String token, int threadId) {
		SixinModel temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/thread?from=0" + "&page="
				+ pageIndex + "&memberID=" + memberID + "&token=" + token
				+ "&threadId=" + threadId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new SixinModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				if (tempjsonobj.has("result")) {
					temp.setResult(tempjsonobj.getBoolean("result"));
				}
				if (tempjsonobj.has("message")) {
					temp.setMessage(tempjsonobj.getString("message"));
				}
				if (tempjsonobj.has("rows")) {
					temp.setTotalRecords(tempjsonobj.getInt("rows"));
				}
				// friendId is read as text and stored on the model; sendMessage also takes
				// friendId as a String.
				if (tempjsonobj.has("friendId")) {
					temp.setFriendId(tempjsonobj.getString("friendId"));
				}
				if (tempjsonobj.has("records")) {
					JSONArray tempjson = tempjsonobj.getJSONArray("records");
					for (int i = 0; i < tempjson.length(); i++) {
						JSONObject jsonobject = tempjson.getJSONObject(i);
						temp.getItems().add(
								JsonModelUtil.getSixinModel(jsonobject, temp));
					}
				}

			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * Differs from the three-argument getEventCode in endpoint, return type and argument order:
	 * here cityID precedes memberID, and because both are ints a swapped call still compiles.
	 */
	public ResultModel getEventCode(String eventCode, int cityID, int memberID, String token) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_event_code2?from=0"
				+ "&eventCode=" + eventCode + "&memberID=" + memberID
				+ "&token=" + token + "&cityID=" + cityID;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel sendMessage(String content, String friendId, int memberID, String token) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/send_message";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("friendId", "" + friendId));
		params.add(new BasicNameValuePair("from", "0"));
		// Posted as form pairs with content first; the reply is a ResultModel.
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public List<AppModel> getAppList() {
		List<AppModel> temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/get_app_list?from=0";
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// An empty response gives null, an empty array an empty list.
				temp = new ArrayList<AppModel>();
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.add(JsonModelUtil.getAppModel(jsonarray
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public IndexModel getIndex(int topicId, int memberID, String deviceCode) {
		IndexModel temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/index?from=0" + "&topicId="
				+ topicId + "&deviceCode=" + deviceCode;
		// -1 marks no member: memberID is sent only for other values, while deviceCode is always
		// sent.
		if (memberID != -1) {
			url = url + "&memberID=" + memberID;
		}
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new IndexModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				// endId and rows are required; a reply missing either throws and the whole page is
				// null. The endId stored here is the value getMoreIndex and getNewstIndex take as
				// their endId argument.
				temp.setEndId(tempjsonobj.getString("endId"));
				temp.setTotalRecords(tempjsonobj.getInt("rows"));
				// Each optional section must pass four tests: the key exists and its value, read
				// as text, is not null, not empty and not the word null in any case. A JSON null
				// reads as the text null here, so a section sent as null is skipped instead of
				// failing getJSONArray.
				if (tempjsonobj.has("tops")
						&& tempjsonobj.getString("tops") != null
						&& !tempjsonobj.getString("tops").equals("")
						&& !tempjsonobj.getString("tops").equalsIgnoreCase(
								"null")) {
					JSONArray topsarray = tempjsonobj.getJSONArray("tops");
					for (int i = 0; i < topsarray.length(); i++) {
						// Tops are parsed with the flag true and records below with false; both
						// receive temp as parent.
						temp.getTops().add(
								JsonModelUtil.getIndexModel(
										topsarray.getJSONObject(i), temp, true));
					}

				}
				// 首页
				JSONArray jsonarray = tempjsonobj.getJSONArray("records");
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.getItems().add(
							JsonModelUtil.getIndexModel(
									jsonarray.getJSONObject(i), temp, false));
				}
				if (tempjsonobj.has("ad1")
						&& tempjsonobj.getString("ad1") != null
						&& !tempjsonobj.getString("ad1").equals("")
						&& !tempjsonobj.getString("ad1").equalsIgnoreCase(
								"null")) {
					JSONArray jsonarray2 = tempjsonobj.getJSONArray("ad1");
					for (int i = 0; i < jsonarray2.length(); i++) {
						temp.getAdItems().add(
								JsonModelUtil.getGoodsAdModel(jsonarray2
										.getJSONObject(i)));
					}
				}
				if (tempjsonobj.has("ad2")
						&& tempjsonobj.getString("ad2") != null
						&& !tempjsonobj.getString("ad2").equals("")
						&& !tempjsonobj.getString("ad2").equalsIgnoreCase(
								"null")) {
					temp.setAdModel(JsonModelUtil
							.getGoodsAdModel(tempjsonobj.getJSONObject("ad2")));
				}
				// topics is a list added through getTopicListModel and topic one object set with
				// setTopic; both use the same guard and may be absent.
				if (tempjsonobj.has("topics")
						&& tempjsonobj.getString("topics") != null
						&& !tempjsonobj.getString("topics").equals("")
						&& !tempjsonobj.getString("topics").equalsIgnoreCase(
								"null")) {
					JSONArray topicarray = tempjsonobj.getJSONArray("topics");
					for (int i = 0; i < topicarray.length(); i++) {
						temp.getTopics().add(
								JsonModelUtil.getTopicListModel(topicarray
										.getJSONObject(i)));
					}
				}
				if (tempjsonobj.has("topic")
						&& tempjsonobj.getString("topic") != null
						&& !tempjsonobj.getString("topic").equals("")
						&& !tempjsonobj.getString("topic").equalsIgnoreCase(
								"null")) {
					temp.setTopic(JsonModelUtil.getTopicModel(tempjsonobj
							.getJSONObject("topic")));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
			return temp;
		}
		return temp;
	}

	public IndexModel getMoreIndex(int topicId, int page, String endId) {
		IndexModel temp = null;
		// Only records is read, so the returned model holds no endId or total of its own; the
		// caller keeps the endId it already has.
		String url = "http://www.trialshop.example/appweb/1.1/more_index?from=0" + "&topicId="
				+ topicId + "&page=" + page + "&endId=" + endId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new IndexModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				JSONArray jsonarray = tempjsonobj.getJSONArray("records");
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.getItems().add(
							JsonModelUtil.getIndexModel(
									jsonarray.getJSONObject(i), temp, false));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
			return temp;
		}
		return temp;
	}

	public IndexModel getNewstIndex(int topicId, String endId) {
		IndexModel temp = null;
		// endId and records are both required; the endId read here is returned on the model for
		// later calls.
		String url = "http://www.trialshop.example/appweb/1.1/newest_index?from=0"
				+ "&topicId=" + topicId + "&endId=" + endId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new IndexModel();
				JSONObject tempjsonobj = new JSONObject(bytetemp);
				temp.setEndId(tempjsonobj.getString("endId"));
				JSONArray jsonarray = tempjsonobj.getJSONArray("records");
				for (int i = 0; i < jsonarray.length(); i++) {
					temp.getItems().add(
							JsonModelUtil.getIndexModel(
									jsonarray.getJSONObject(i), temp, false));
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
			return temp;
		}
		return temp;
	}

	public ListHuatiZuModel getTopicGroups(int memberID, String deviceCode) {
		ListHuatiZuModel tempmodel = null;
		String url = "http://www.trialshop.example/appweb/1.1/"
				+ "get_topic_groups?from=0&memberID=" + memberID
				+ "&deviceCode=" + deviceCode;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject tempjsonobj;
			try {
				tempmodel = new ListHuatiZuModel();
				tempjsonobj = new JSONObject(bytetemp);
				// result and message are copied only when present, so an error object still gives
				// a model with no groups.
				if (tempjsonobj.has("result")) {
					tempmodel.setResult(tempjsonobj.getBoolean("result"));
				}
				if (tempjsonobj.has("message")) {
					tempmodel.setMessage(tempjsonobj.getString("message"));
				}
				if (tempjsonobj.has("subscribes")) {
					JSONArray jsonarray = tempjsonobj.getJSONArray("subscribes");
					// The subscribed and suggested lists are wrapped in groups built here with the
					// fixed IDs -1 and -2 and fixed titles, not taken from the reply. Item order
					// is subscribed group, suggested group, then each category from records, with
					// absent sections left out.
					HuatiZuModel yidingyue = new HuatiZuModel(-1L, "已订阅");
					for (int i = 0; i < jsonarray.length(); i++) {
						yidingyue.getItems().add(JsonModelUtil.getHuatiZuModel(jsonarray.getJSONObject(i)));
					}
					tempmodel.getItems().add(yidingyue);
				}
				if (tempjsonobj.has("suggests")) {
					JSONArray jsonarray = tempjsonobj
							.getJSONArray("suggests");
					HuatiZuModel tuijian = new HuatiZuModel(-2L, "推荐");
					for (int i = 0; i < jsonarray.length(); i++) {
						tuijian.getItems().add(
								JsonModelUtil.getHuatiZuModel(jsonarray
										.getJSONObject(i)));
					}
					tempmodel.getItems().add(tuijian);
				}
				if(tempjsonobj.has("records")){
					JSONArray jsonarray = tempjsonobj.getJSONArray("records");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject tempObj = jsonarray.getJSONObject(i);
						HuatiZuModel model = JsonModelUtil
								.getHuatiZuModel(tempObj);
						// Every category in records must carry a subCategory array; one without it
						// throws and the whole result becomes null.
						JSONArray subarray = tempObj
								.getJSONArray("subCategory");
						for (int j = 0; j < subarray.length(); j++) {
							model.getItems().add(
									JsonModelUtil.getHuatiZuModel(subarray
											.getJSONObject(j)));
						}
						tempmodel.getItems().add(model);
					}
				}
			} catch (JSONException e) {
				tempmodel = null;
				e.printStackTrace();
			}
			return tempmodel;
		}
		return tempmodel;
	}

	public ResultModel subscribeTopic(int memberID, String deviceCode,
			long topicId) {
		ResultModel temp = null;
		// topicId is a long appended as text together with memberID and deviceCode; the reply is a
		// ResultModel.
		String url = "http://www.trialshop.example/appweb/1.1/subscribe_topic?from=0" + "&memberID=" + memberID
				+ "&deviceCode=" + deviceCode + "&topicId=" + topicId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel unsubscribeTopic(int memberID, String deviceCode,
			long topicId) {
		ResultModel temp = null;
		// Mirrors subscribeTopic against unsubscribe_topic with the same arguments and reply.
		String url = "http://www.trialshop.example/appweb/1.1/unsubscribe_topic?from=0" + "&memberID=" + memberID
				+ "&deviceCode=" + deviceCode + "&topicId=" + topicId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public List<HuatiZuModel> getTopic() {
		List<HuatiZuModel> temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/"
				+ "get_topic?from=0";
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// Same category and subCategory structure as the records section of
				// getTopicGroups, but the reply is a bare array and no fixed groups are added; a
				// category without subCategory makes the whole list null.
				temp = new ArrayList<HuatiZuModel>();
				JSONArray jsonarray = new JSONArray(bytetemp);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject tempObj = jsonarray.getJSONObject(i);
					HuatiZuModel model = JsonModelUtil.getHuatiZuModel(tempObj);
					JSONArray subarray = tempObj.getJSONArray("subCategory");
					for (int j = 0; j < subarray.length(); j++) {
						model.getItems().add(
								JsonModelUtil.getHuatiZuModel(subarray
										.getJSONObject(j)));
					}
					temp.add(model);
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public UploadFileModel uploadFile(String uploadFileName) {
		UploadFileModel temp = null;
		// The local file is found from MD5Transfer.MD5(uploadFileName) while the upload is named
		// uploadFileName plus .png, so the name passed must be the one the file's MD5 key was made
		// from. The reply goes to getUploadFileModel.
		String bytetemp = FileUtil.uploadFile("http://www.trialshop.example/aj/"
				+ "upload_editor_image.do", uploadFileName + ".png",
				BitmapUtil.getExternalFile(MD5Transfer.MD5(uploadFileName)));
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getUploadFileModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	// /question/create_question.do?from=0&memberID=xx&token=xxxxx&questionTitle&questionDetails&chooseTopics&imageUrl
	public ResultModel createQuestion(int memberID, String token, String questionTitle, String questionDetails, String imgUrl, String chooseTopics) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/question/create_question.do";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("questionTitle", questionTitle));
		params.add(new BasicNameValuePair("questionDetails", questionDetails));
		params.add(new BasicNameValuePair("chooseTopics", chooseTopics));
		// imageUrl is optional: null leaves the key out of the body.
		if (imgUrl != null) {
			params.add(new BasicNameValuePair("imageUrl", imgUrl));
		}
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 帖子详情
	 */
	public XindeModel post(String id, int memberID) {
		XindeModel temp = null;
		// -1 again marks no member, leaving memberID out of the query.
		String url = "http://www.trialshop.example/appweb/1.1/post?from=0&id=" + id;
		if (memberID != -1) {
			url = url + "&memberID=" + memberID;
		}
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject tempjsonobje;
			try {
				tempjsonobje = new JSONObject(bytetemp);
				temp = JsonModelUtil.getXindeModel(tempjsonobje);
				// commentList uses the same four-part guard as getIndex; each comment is parsed
				// with getCommentModel and added to the post's items.
				if (tempjsonobje.has("commentList")
						&& tempjsonobje.getString("commentList") != null
						&& !tempjsonobje.getString("commentList").equals("")
						&& !tempjsonobje.getString("commentList")
								.equalsIgnoreCase("null")) {
					JSONArray tempjsonarray = tempjsonobje
							.getJSONArray("commentList");
					for (int i = 0; i < tempjsonarray.length(); i++) {
						temp.getItems().add(
								JsonModelUtil.getCommentModel(tempjsonarray
										.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public CommentModel addPostComment(int memberID, String token, String id,
			String commentContent, String replyComment) {
		CommentModel temp = null;
		String url = "http://www.trialshop.example/post/add_post_comment.do";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("commentContent", commentContent));
		// replyComment is added only when neither null nor empty, so both cases leave the key out.
		if (replyComment != null && !replyComment.equals("")) {
			params.add(new BasicNameValuePair("replyComment", replyComment));
		}
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				// The reply is parsed as a CommentModel, not a ResultModel.
				temp = JsonModelUtil.getCommentModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public CommentModel addAnswerComment(int memberID, String token, String id,
			String commentContent, String replyComment) {
		CommentModel temp = null;
		String url = "http://www.trialshop.example/"
				+ "question/add_answer_comment.do";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("id", id));
		// Same body and reply handling as addPostComment, sent to the
		// question/add_answer_comment.do path.
		params.add(new BasicNameValuePair("commentContent", commentContent));
		if (replyComment != null && !replyComment.equals("")) {
			params.add(new BasicNameValuePair("replyComment", replyComment));
		}
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getCommentModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel postvote(int memberID, String token, String postId) {
		ResultModel temp = null;
		// type=1 is fixed in the query; postId and token are appended as given.
		String url = "http://www.trialshop.example/"
				+ "aj/postvote.do?from=0&type=1" + "&token=" + token
				+ "&memberID=" + memberID + "&postId=" + postId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject tempjsonobje;
			try {
				tempjsonobje = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(tempjsonobje);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 获取更多评论
	 */
	public List<CommentModel> getPostComments(String id, int page) {
		List<CommentModel> temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/"
				+ "get_post_comments?from=0&id=" + id + "&page=" + page;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				// An empty response gives null, but a reply without a usable commentList gives an
				// empty list.
				temp = new ArrayList<CommentModel>();
				JSONObject tempjsonobje = new JSONObject(bytetemp);
				if (tempjsonobje.has("commentList")
						&& tempjsonobje.getString("commentList") != null
						&& !tempjsonobje.getString("commentList").equals("")
						&& !tempjsonobje.getString("commentList")
								.equalsIgnoreCase("null")) {
					JSONArray tempjsonarray = tempjsonobje
							.getJSONArray("commentList");
					for (int i = 0; i < tempjsonarray.length(); i++) {
						temp.add(JsonModelUtil.getCommentModel(tempjsonarray
								.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 问答详情
	 */
	public WendaModel question(String id, int memberID) {
		WendaModel temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/question?from=0&id=" + id;
		if (memberID != -1) {
			url = url + "&memberID=" + memberID;
		}
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject tempjsonobje;
			try {
				tempjsonobje = new JSONObject(bytetemp);
				temp = JsonModelUtil.getWendaModel(tempjsonobje);
				// Beyond the usual absent, empty and null tests, summary is also skipped when it
				// reads as the empty object {}.
				if (tempjsonobje.has("summary")
						&& tempjsonobje.getString("summary") != null
						&& !tempjsonobje.getString("summary").equals("")
						&& !tempjsonobje.getString("summary").equalsIgnoreCase(
								"null")
						&& !tempjsonobje.getString("summary").equalsIgnoreCase(
								"{}")) {
					// The summary is built with temp as parent and flagged through
					// setIsjingcui(true) before being stored; answers below are never given that
					// call.
					WendaModel.Model summary = JsonModelUtil.getWendaModelAndModel(tempjsonobje.getJSONObject("summary"), temp);
					summary.setIsjingcui(true);
					temp.setSummary(summary);
				}
				if (tempjsonobje.has("answers")
						&& tempjsonobje.getString("answers") != null
						&& !tempjsonobje.getString("answers").equals("")
						&& !tempjsonobje.getString("answers").equalsIgnoreCase(
								"null")) {
					JSONArray tempjsonarray = tempjsonobje
							.getJSONArray("answers");
					for (int i = 0; i < tempjsonarray.length(); i++) {
						JSONObject tempjsonobj = tempjsonarray.getJSONObject(i);
						WendaModel.Model tempModel = JsonModelUtil.getWendaModelAndModel(tempjsonobj, temp);
						// Each answer's commentList and imageList are optional under the same
						// guard; images are added as plain strings.
						if (tempjsonobj.has("commentList") && tempjsonobj.getString("commentList") != null && !tempjsonobj.getString("commentList").equals("") && !tempjsonobj.getString("commentList").equalsIgnoreCase("null")) {
							JSONArray tempjson = tempjsonobj.getJSONArray("commentList");
							for (int j = 0; j < tempjson.length(); j++) {
								JSONObject jsonobj = tempjson.getJSONObject(j);
								tempModel.getItems().add(JsonModelUtil.getCommentModel(jsonobj));
							}
						}
						if (tempjsonobj.has("imageList") && tempjsonobj.getString("imageList") != null && !tempjsonobj.getString("imageList").equals("") && !tempjsonobj.getString("imageList").equalsIgnoreCase("null")) {
							JSONArray tempjson = tempjsonobj.getJSONArray("imageList");
							for (int k = 0; k < tempjson.length(); k++) {
								tempModel.getImageList().add(tempjson.getString(k));
							}
						}
						temp.getAnswers().add(tempModel);
					}
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public List<CommentModel> moreAnswerComments(String id, int page) {
		List<CommentModel> temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/"
				+ "more_answer_comments?from=0&id=" + id + "&page=" + page;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new ArrayList<CommentModel>();
				JSONObject tempjsonobje = new JSONObject(bytetemp);
				// Same guard and empty-list behaviour as getPostComments, against
				// more_answer_comments.
				if (tempjsonobje.has("commentList")
						&& tempjsonobje.getString("commentList") != null
						&& !tempjsonobje.getString("commentList").equals("")
						&& !tempjsonobje.getString("commentList")
								.equalsIgnoreCase("null")) {
					JSONArray tempjsonarray = tempjsonobje
							.getJSONArray("commentList");
					for (int i = 0; i < tempjsonarray.length(); i++) {
						temp.add(JsonModelUtil.getCommentModel(tempjsonarray
								.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public List<WendaModel.Model> moreAnswers(String id, int page,  WendaModel fatherModel) {
		List<WendaModel.Model> temp = null;
		String url = "http://www.trialshop.example/appweb/1.1/"
				+ "more_answers?from=0&id=" + id + "&page=" + page;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			try {
				temp = new ArrayList<WendaModel.Model>();
				JSONObject tempjsonobje = new JSONObject(bytetemp);
				if (tempjsonobje.has("answers")
						&& tempjsonobje.getString("answers") != null
						&& !tempjsonobje.getString("answers").equals("")
						&& !tempjsonobje.getString("answers").equalsIgnoreCase("null")) {
					JSONArray tempjsonarray = tempjsonobje.getJSONArray("answers");
					for (int i = 0; i < tempjsonarray.length(); i++) {
						JSONObject tempjsonobj = tempjsonarray.getJSONObject(i);
						// Answers are parented to fatherModel from an earlier question call
						// instead of a model built here, and only commentList is read per answer;
						// imageList is not parsed on this path.
						WendaModel.Model tempModel = JsonModelUtil.getWendaModelAndModel(tempjsonobj, fatherModel);
						if (tempjsonobj.has("commentList")
								&& tempjsonobj.getString("commentList") != null
								&& !tempjsonobj.getString("commentList").equals("")
								&& !tempjsonobj.getString("commentList").equalsIgnoreCase("null")) {
							JSONArray tempjson = tempjsonobj.getJSONArray("commentList");
							for (int j = 0; j < tempjson.length(); j++) {
								JSONObject jsonobj = tempjson.getJSONObject(j);
								tempModel.getItems().add(JsonModelUtil.getCommentModel(jsonobj));
							}
						}
						temp.add(tempModel);
					}
				}
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel answervote(int memberID, String token, String answerId) {
		ResultModel temp = null;
		// Same fixed type=1 query as postvote, keyed by answerId.
		String url = "http://www.trialshop.example/"
				+ "aj/answervote.do?from=0&type=1" + "&token=" + token
				+ "&memberID=" + memberID + "&answerId=" + answerId;
		String bytetemp = netUtil.httputil(url);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject tempjsonobje;
			try {
				tempjsonobje = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(tempjsonobje);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 回答问题
	 */
	public ResultModel answerQuestion(int memberID, String token,
			String questionId, String answerContent, List<String> imageUrl) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/"
				+ "question/answer_question.do";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberID", memberID + ""));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("questionId", questionId));
		params.add(new BasicNameValuePair("answerContent", answerContent));
		// Each image becomes its own imageUrl pair, so three images send the key three times in
		// list order; a null list sends none.
		if (imageUrl != null) {
			for (int i = 0; i < imageUrl.size(); i++) {
				params.add(new BasicNameValuePair("imageUrl", imageUrl.get(i)));
			}
		}
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

	public ResultModel saveGetuiClient(String deviceCode, String clientid) {
		ResultModel temp = null;
		String url = "http://www.trialshop.example/apptry/1.1/"
				+ "save_getui_client";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "0"));
		params.add(new BasicNameValuePair("deviceCode", deviceCode));
		// clientid is sent under the key tokenCode, together with deviceCode and the fixed from
		// value.
		params.add(new BasicNameValuePair("tokenCode", clientid));
		String bytetemp = netUtil.httpPostutil(url, params);
		if (bytetemp != null && !bytetemp.equals("")) {
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(bytetemp);
				temp = JsonModelUtil.getResultModel(jsonobject);
			} catch (JSONException e) {
				temp = null;
				e.printStackTrace();
			}
		}
		return temp;
	}

}
