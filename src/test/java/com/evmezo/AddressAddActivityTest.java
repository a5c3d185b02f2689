package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressAddActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<AddressModel> addresses() {
		return new JsonUtil(context).getMemberAddresses(SPUtils.getUserMemId(context), SPUtils.getUserToken(context))
				.getItems();
	}

	private static void pick(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		shadow.clickOnItem(Arrays.asList(shadow.getItems()).indexOf(name));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void addsAnAddressInTheChosenProvinceCityAndDistrict() throws Exception {
		AddressAddActivity activity = Robolectric.setupActivity(AddressAddActivity.class);
		type(activity, R.id.address_add_xingming_txt, "李达");
		type(activity, R.id.address_add_shouji_txt, "13900139000");
		type(activity, R.id.address_add_youbian_txt, "518000");
		type(activity, R.id.address_add_xiangzhi_txt, "科技园2号");
		activity.findViewById(R.id.address_add_diqu_layout).performClick();
		pick("广东省");
		pick("深圳市");
		pick("南山区");
		assertEquals("广东省深圳市南山区", ((TextView) activity.findViewById(R.id.address_add_diqu_txt)).getText().toString());

		activity.findViewById(R.id.address_add_submit_btn).performClick();
		TestSupport.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AddressModel saved = (AddressModel) shadowOf(activity).getResultIntent().getSerializableExtra("addressmodel");
		AddressModel stored = addresses().get(1);
		assertEquals(saved.getAddressID(), stored.getAddressID());
		assertEquals("南山区", stored.getDistrict());
		assertEquals("李达", stored.getName());
	}

	@Test
	public void editingKeepsTheAddressAndChangesItsFields() throws Exception {
		AddressModel seed = addresses().get(0);
		Intent intent = new Intent(context, AddressAddActivity.class).putExtra("addressmodel", seed);
		AddressAddActivity activity = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
		assertEquals("北京市朝阳区", ((TextView) activity.findViewById(R.id.address_add_diqu_txt)).getText().toString());
		type(activity, R.id.address_add_xiangzhi_txt, "朝阳路99号");
		// 点开地区又返回：地区不变
		activity.findViewById(R.id.address_add_diqu_layout).performClick();
		WodeTestHelper.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		activity.findViewById(R.id.address_add_submit_btn).performClick();
		TestSupport.waitFor(activity::isFinishing);

		List<AddressModel> now = addresses();
		assertEquals(1, now.size());
		assertEquals("朝阳路99号", now.get(0).getAddress());
		assertEquals("北京市", now.get(0).getCity());
		assertEquals("朝阳区", now.get(0).getDistrict());
	}

	@Test
	public void aSaveOrDeleteTheServerRefusesKeepsThePageOpen() throws Exception {
		AddressModel seed = addresses().get(0);
		Intent intent = new Intent(context, AddressAddActivity.class).putExtra("addressmodel", seed);
		AddressAddActivity activity = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
		// 姓名只有空格：服务器不保存
		type(activity, R.id.address_add_xingming_txt, "  ");
		activity.findViewById(R.id.address_add_submit_btn).performClick();
		TestSupport.waitFor(() -> "地址保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// 地址已在别处删掉：服务器答删除失败
		new JsonUtil(context).deleteMemberAddress(SPUtils.getUserMemId(context), SPUtils.getUserToken(context),
				seed.getAddressID());
		activity.findViewById(R.id.address_add_delete_btn).performClick();
		WodeTestHelper.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> "地址删除失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anEmptyFieldIsNamedAndNothingIsSent() throws Exception {
		AddressAddActivity activity = Robolectric.setupActivity(AddressAddActivity.class);
		activity.findViewById(R.id.address_add_submit_btn).performClick();
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.address_add_xingming_txt, "李达");
		type(activity, R.id.address_add_shouji_txt, "13900139000");
		type(activity, R.id.address_add_youbian_txt, "518000");
		type(activity, R.id.address_add_xiangzhi_txt, "科技园2号");
		activity.findViewById(R.id.address_add_submit_btn).performClick();
		assertEquals("地区不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(1, addresses().size());
	}
}
