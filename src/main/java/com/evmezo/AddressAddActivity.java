/*
 * Shows a form for adding a new address or editing one passed in the intent under "addressmodel",
 * and saves or deletes it through JsonUtil on background AsyncTasks. onCreate first loads the
 * province, city and district tree from the city.json asset into provsMap. initUi then builds the
 * province dialog from that map, so the load must come first. Province, city and district dialogs
 * open one after another and write proName, cityName and districtsName, which the save task later
 * sends. In edit mode initData fills the views and shows the delete button, so it must run after
 * initUi. Save and delete both close the page with RESULT_OK and an extra describing the outcome.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.shiyong.CityInfoVO;
import com.evmezo.model.shiyong.ProvInfoVO;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends Activity {

	/*
	 * 组件声明部分
	 */
	// 按钮部分
	private RelativeLayout returnBtn;// 页面左上角返回键
	private Button submitBtn;// 页面右下角底部保存按钮
	private Button deteleBtn;// 页面左下角底部删除按钮
	private RelativeLayout morenRedio;// 页面右下方的默认个圆形单选按钮
	private Button morenRedioOff;
	private Button morenRedioOn;

	private EditText xingmingEdit;// 姓名
	private EditText shoujiEdit;// 手机号码
	private EditText youbianEdit;// 邮编
	private TextView diquTxt;// 地区
	private RelativeLayout diquLayout;
	private EditText xiangzhiEdit;// 详址

	private TextView titleTxt;

	/**
	 * Province name to its cities. Insertion order is kept, so the province dialog lists provinces
	 * in the order they appear in city.json.
	 */
	private LinkedHashMap<String, ProvInfoVO> provsMap = new LinkedHashMap<String, ProvInfoVO>();
	/**
	 * Names shown by the province, city and district dialogs. Each array is rebuilt from provsMap
	 * when the level above it is picked, so an index from a click maps straight back to a name.
	 */
	private String[] prolist;
	private String[] citylist;
	private String[] districtslist;
	/**
	 * The region that is currently picked. Empty for a new address until a district is chosen.
	 * initData fills these from the model in edit mode.
	 */
	private String proName = "";
	private String cityName = "";
	private String districtsName = "";
	private String[] lastRegion;// 上次选定的省、市、地区，取消选择时恢复

	/*
	 * 数据部分
	 */
	private JsonUtil jsonUtil;
	private AddressModel addressModel;// 地址详细信息
	/**
	 * Sent to the server as 1 or 0. It always mirrors which of morenRedioOn and morenRedioOff is
	 * visible.
	 */
	private int isDefault = 0;// 地址是否为默认地址

	/*
	 * 弹框部分
	 */
	private Dialog alert;
	private Dialog deteleAlert;
	/**
	 * Kept as fields so the back button of the next dialog down can show them again.
	 */
	private Dialog proDialog, cityDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);

		jsonUtil = new JsonUtil(this);

		// 读取city.json文件，加载城市信息
		try {
			// Any IOException or JSONException from a missing or malformed asset lands here. The
			// page is then asked to close.
			loadLocationInfo();
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.showToast(this, "城市读取失败，请联系我们");
			finish();
		}

		initUi();

		initEvent();

		// A null extra means a new address. The save task then sends a null id, and the delete
		// button stays hidden.
		addressModel = (AddressModel) this.getIntent().getSerializableExtra("addressmodel");
		// 编辑地址
		if (addressModel != null) {
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rlst = false;
		// Back goes through the same leave-confirmation dialog as the on-screen return button.
		// Focus and camera keys are consumed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
			rlst = true;
		} else if (keyCode != KeyEvent.KEYCODE_FOCUS && keyCode != KeyEvent.KEYCODE_CAMERA) {
			rlst = super.onKeyDown(keyCode, event);
		} else {
			rlst = true;
		}
		return rlst;
	}

	/**
	 * 界面UI初始化
	 */
	public void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		xingmingEdit = (EditText) findViewById(R.id.address_add_xingming_txt);
		shoujiEdit = (EditText) findViewById(R.id.address_add_shouji_txt);
		youbianEdit = (EditText) findViewById(R.id.address_add_youbian_txt);
		diquTxt = (TextView) findViewById(R.id.address_add_diqu_txt);
		xiangzhiEdit = (EditText) findViewById(R.id.address_add_xiangzhi_txt);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.tianjiaxindizhi));

		diquLayout = (RelativeLayout) findViewById(R.id.address_add_diqu_layout);
		submitBtn = (Button) findViewById(R.id.address_add_submit_btn);
		deteleBtn = (Button) findViewById(R.id.address_add_delete_btn);
		deteleBtn.setVisibility(View.GONE);
		morenRedio = (RelativeLayout) findViewById(R.id.address_add_moren_redio);
		morenRedioOff = (Button) findViewById(R.id.address_add_moren_redio_off);
		morenRedioOn = (Button) findViewById(R.id.address_add_moren_redio_on);

		showSoftInput();

		// prolist is filled from provsMap's keys, so it is empty if loadLocationInfo loaded
		// nothing.
		List<Map.Entry<String, ProvInfoVO>> list = new ArrayList<Map.Entry<String, ProvInfoVO>>(provsMap.entrySet());
		prolist = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			Map.Entry<String, ProvInfoVO> entry = list.get(i);
			prolist[i] = entry.getKey().toString();
		}

		proDialog = new AlertDialog.Builder(this).setTitle("选择省份")
				.setSingleChoiceItems(prolist, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// proName changes as soon as a province is tapped. If the pick is
						// abandoned later, the province dialog's back button restores lastRegion.
						proName = prolist[which];
						if (provsMap.get(proName) != null) {
							HashMap<String, CityInfoVO> cityMap = provsMap.get(proName).getCityMap();
							List<Map.Entry<String, CityInfoVO>> list = new ArrayList<Map.Entry<String, CityInfoVO>>(
									cityMap.entrySet());
							// The city list is rebuilt on every province pick. A new cityDialog
							// replaces the old one, so its back button and index lookups match the
							// current province.
							citylist = new String[list.size()];

							for (int i = 0; i < list.size(); i++) {
								Map.Entry<String, CityInfoVO> entry = list.get(i);
								citylist[i] = entry.getKey().toString();
							}
							cityDialog = new AlertDialog.Builder(AddressAddActivity.this).setTitle("选择城市")
									.setSingleChoiceItems(citylist, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface cityD, int which) {
											cityName = citylist[which];
											if (provsMap.get(proName).getCityMap().get(cityName) != null) {
												List<String> list = provsMap.get(proName).getCityMap().get(cityName)
														.getDistrictsList();
												// The district dialog is built again for each city
												// pick and is not kept in a field.
												districtslist = new String[list.size()];

												for (int i = 0; i < list.size(); i++) {
													districtslist[i] = list.get(i);
												}

												new AlertDialog.Builder(AddressAddActivity.this)
														.setTitle("选择地区")
														.setSingleChoiceItems(districtslist, -1,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface districtsDialog, int which) {
																		districtsName = districtslist[which];
																		// For example, picking province P, city C and
																		// district D shows "PCD" with no separators. This is
																		// the only place a pick writes to diquTxt.
																		diquTxt.setText(proName + cityName
																				+ districtsName);
																		// Closes all three levels at once. The city and
																		// province dialogs were already dismissed when the
																		// next level opened, so those two calls have no
																		// further visible effect.
																		districtsDialog.dismiss();
																		cityD.dismiss();
																		dialog.dismiss();
																	}
																})
														.setNegativeButton(R.string.fanhui,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		// The district dialog's back button reopens the city
																		// dialog of the same province, so another city can
																		// be picked.
																		cityDialog.show();
																	}
																}).setCancelable(false).create().show();
												// The city dialog is hidden while the district
												// dialog is open, and cityDialog keeps it available
												// for the back button.
												cityD.dismiss();
											} else {
												UIHelper.showToast(AddressAddActivity.this, "选择地区失败，请重试");
												cityD.dismiss();
												dialog.dismiss();
											}
										}
									}).setNegativeButton(R.string.fanhui, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Going back from cities reopens the province list.
											// lastRegion is not touched, so backing out there
											// still restores the region from before the pick.
											proDialog.show();
										}
									}).setCancelable(false).create();
							cityDialog.show();
							dialog.dismiss();
						} else {
							UIHelper.showToast(AddressAddActivity.this, "选择地区失败，请重试");
							dialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.fanhui, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leaving the pick keeps the region still shown in diquTxt.
						proName = lastRegion[0];
						cityName = lastRegion[1];
						districtsName = lastRegion[2];
					}
				}).setCancelable(false).create();
	}

	/**
	 * 事件监听
	 */
	private void initEvent() {
		// 退出事件
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation is built on the first press and reused after that. Its cancel
				// button only closes it.
				if (alert == null) {
					alert = new AlertDialog.Builder(AddressAddActivity.this)
							.setMessage(R.string.likaibenyemiansuoyouneirongbubeibaocuno)
							.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// RESULT_CANCELED tells the caller nothing was saved.
									setResult(RESULT_CANCELED);
									finish();
								}

							}).setNegativeButton(R.string.quxiao, null).setCancelable(false).create();
					alert.show();
				} else {
					alert.show();
				}
			}
		});

		// 地区下拉框
		diquLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each pick starts from an empty province, city and district, so a new choice
				// never mixes with the last one; the last one is kept for a cancelled pick.
				lastRegion = new String[] { proName, cityName, districtsName };
				proName = "";
				cityName = "";
				districtsName = "";

				// The keyboard is hidden before the region dialog appears over the form.
				hideSoftInput();
				proDialog.show();
			}
		});

		// 底部保存地址按钮
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});

		// 左下方删除地址按钮
		deteleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once and reused. Confirming shows a progress indicator, which the delete
				// task's onPostExecute hides.
				if (deteleAlert == null) {
					deteleAlert = new AlertDialog.Builder(AddressAddActivity.this)
							.setMessage(R.string.shanchudizhihouneirongjiangwufahuifu)
							.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									UIHelper.showProgress(AddressAddActivity.this, null, "删除中...");
									new DeleteMemberAddressAsyncTask().execute();
								}

							}).setNegativeButton(R.string.quxiao, null).setCancelable(false).create();
					deteleAlert.show();
				} else {
					deteleAlert.show();
				}
			}
		});

		// 右下角默认单选按钮
		morenRedio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visibility of the "off" button is the toggle's state. Each tap swaps the two
				// buttons and flips isDefault between 0 and 1.
				if (morenRedioOff.getVisibility() == View.VISIBLE) {
					morenRedioOff.setVisibility(View.GONE);
					morenRedioOn.setVisibility(View.VISIBLE);
					isDefault = 1;
				} else {
					morenRedioOff.setVisibility(View.VISIBLE);
					morenRedioOn.setVisibility(View.GONE);
					isDefault = 0;
				}
			}
		});

		// 右下角默认单选按钮
		morenRedioOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inner buttons forward taps to the layout, so a tap anywhere on the control
				// toggles it exactly once.
				morenRedio.performClick();
			}
		});

		// 右下角默认单选按钮
		morenRedioOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morenRedio.performClick();
			}
		});
	}

	/**
	 * 初始化值
	 */
	private void initData() {
		titleTxt.setText(getString(R.string.bianjidizhi));
		// The delete button is shown only here, so the delete task always has a non-null
		// addressModel.
		deteleBtn.setVisibility(View.VISIBLE);

		xingmingEdit.setText(addressModel.getName());
		shoujiEdit.setText(addressModel.getTelephone());
		youbianEdit.setText(addressModel.getZipcode());
		proName = addressModel.getProvince();
		cityName = addressModel.getCity();
		districtsName = addressModel.getDistrict();
		// When the province and city names are equal, the text shows only the province and
		// district, avoiding a repeated name. For example, X, X, Y shows "XY". cityName still
		// holds X, so a save sends all three parts unchanged.
		if (addressModel.getProvince().equals(addressModel.getCity())) {
			diquTxt.setText(addressModel.getProvince() + addressModel.getDistrict());
		} else {
			diquTxt.setText(addressModel.getProvince() + addressModel.getCity() + addressModel.getDistrict());
		}
		xiangzhiEdit.setText(addressModel.getAddress());
		// Any value other than 0 is shown as default and normalised to 1.
		if (addressModel.getIsDefault() == 0) {
			morenRedioOff.setVisibility(View.VISIBLE);
			morenRedioOn.setVisibility(View.GONE);
			isDefault = 0;
		} else {
			morenRedioOff.setVisibility(View.GONE);
			morenRedioOn.setVisibility(View.VISIBLE);
			isDefault = 1;
		}
	}

	/**
	 * 加载省、市、地区信息
	 * 
	 * @exception IOException
	 * @exception JSONException
	 */
	private void loadLocationInfo() throws JSONException, IOException {
		InputStream biIS = getAssets().open("city.json");
		// Lines are joined without separators. That is harmless for JSON, since newlines are only
		// whitespace between tokens. Closing the reader in the finally block also closes the asset
		// stream.
		BufferedReader in = new BufferedReader(new InputStreamReader(biIS));
		String line = null;
		StringBuffer buffer = new StringBuffer();
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} finally {
			in.close();
		}
		JSONArray array = new JSONArray(buffer.toString());
		int size = array.length();
		// Each item must have "name" and "cities", each city "name" and "districts", and each
		// district "name". A missing key throws JSONException, which reaches onCreate.
		for (int i = 0; i < size; i++) {
			ProvInfoVO pivo = new ProvInfoVO();
			JSONObject jsonItem = (JSONObject) array.get(i);
			pivo.setName(jsonItem.getString("name"));
			JSONArray arrayCity = jsonItem.getJSONArray("cities");
			int len = arrayCity.length();
			for (int j = 0; j < len; j++) {
				CityInfoVO civo = new CityInfoVO();
				JSONObject city = (JSONObject) arrayCity.get(j);
				civo.setName(city.getString("name"));
				JSONArray districtArray = city.getJSONArray("districts");
				int s = districtArray.length();
				for (int k = 0; k < s; k++) {
					JSONObject district = districtArray.getJSONObject(k);
					String name = district.getString("name");
					civo.getDistrictsList().add(name);
				}
				pivo.getCityMap().put(civo.getName(), civo);
			}
			provsMap.put(pivo.getName(), pivo);
		}
	}

	// 保存地址按钮监听
	public void onSaveClick() {
		hideSoftInput();
		// Fields are checked in screen order, and only the first empty one is reported. Only
		// length is tested, so text made of spaces passes.
		if (xingmingEdit.getText().toString().length() <= 0) {
			UIHelper.showToast(this, "姓名不能为空！");
		} else if (shoujiEdit.getText().toString().length() <= 0) {
			UIHelper.showToast(this, "电话不能为空！");
		} else if (youbianEdit.getText().toString().length() <= 0) {
			UIHelper.showToast(this, "邮编不能为空！");
		} else if (diquTxt.getText().toString().length() <= 0) {
			UIHelper.showToast(this, "地区不能为空！");
		} else if (xiangzhiEdit.getText().toString().length() <= 0) {
			UIHelper.showToast(this, "详址不能为空！");
		} else {
			// 正常提交地址
			UIHelper.showProgress(this, null, "努力提交中...");
			new SaveAddressAsyncTask().execute();
		}
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, and the call is skipped.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(xingmingEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 保存地址请求任务
	 * 
	 */
	private class SaveAddressAsyncTask extends AsyncTask<String, String, AddressModel> {
		@Override
		protected AddressModel doInBackground(String... params) {
			// A null id asks the server to create an address. The existing id asks it to update
			// that one.
			Integer addressId = null;
			// 编辑地址
			if (addressModel != null) {
				addressId = addressModel.getAddressID();
			}
			return jsonUtil.saveOrUpdateMemberAddress(SPUtils.getUserMemId(AddressAddActivity.this),
					SPUtils.getUserToken(AddressAddActivity.this), addressId, xingmingEdit.getText().toString(),
					proName, cityName, districtsName, youbianEdit.getText().toString(), xiangzhiEdit.getText()
							.toString(), shoujiEdit.getText().toString(), isDefault);
		}

		@Override
		protected void onPostExecute(AddressModel result) {
			UIHelper.hideProgress();
			// A null result only hides the progress indicator and shows no message.
			if (result != null) {
				// An "unlogin" failure sends the user back to the main screen; a saved address
				// closes the page with RESULT_OK, and any other failure keeps the page open.
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(AddressAddActivity.this);
				} else if (!result.isResult()) {
					UIHelper.showToast(AddressAddActivity.this, "地址保存失败，请重试");
				} else {
					UIHelper.showToast(AddressAddActivity.this, "地址保存成功");
					Intent i = new Intent();
					i.putExtra("addressmodel", result);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}

	/**
	 * 删除地址请求任务
	 * 
	 */
	private class DeleteMemberAddressAsyncTask extends AsyncTask<String, String, ResultModel> {
		@Override
		protected ResultModel doInBackground(String... params) {
			// addressModel is non-null here because delete is reachable only after initData has
			// run.
			return jsonUtil.deleteMemberAddress(SPUtils.getUserMemId(AddressAddActivity.this),
					SPUtils.getUserToken(AddressAddActivity.this), addressModel.getAddressID());
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(AddressAddActivity.this, "地址删除失败，请重试");
			} else {
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(AddressAddActivity.this);
				} else if (!result.isResult()) {
					UIHelper.showToast(AddressAddActivity.this, "地址删除失败，请重试");
				} else {
					UIHelper.showToast(AddressAddActivity.this, "地址删除成功");
					Intent i = new Intent();
					// The caller receives the id of the removed address rather than a model.
					i.putExtra("addressId", addressModel.getAddressID());
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}
}
