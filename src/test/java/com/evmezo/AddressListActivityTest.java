package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	private JsonUtil jsonUtil;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(context);
		jsonUtil = new JsonUtil(context);
		// 第二个地址
		jsonUtil.saveOrUpdateMemberAddress(SPUtils.getUserMemId(context), SPUtils.getUserToken(context), null,
				"王小美", "广东省", "深圳市", "南山区", "518000", "科技园1号", "13800138000", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View rowView(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	@Test
	public void theRadioOfARowReturnsThatAddressToTheCaller() throws Exception {
		// 付费核对页带着当前地址打开
		Intent intent = new Intent(context, AddressListActivity.class).putExtra("addressId", 1);
		AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
		final ListView list = list(activity, R.id.address_list_list);
		TestSupport.waitFor(() -> rows(list) == 2);

		rowView(list, 1).findViewById(R.id.address_child_redio_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AddressModel picked = (AddressModel) shadowOf(activity).getResultIntent().getSerializableExtra("addressmodel");
		assertEquals("深圳市", picked.getCity());
	}

	@Test
	public void deletingAnAddressFromItsEditPageReloadsTheList() throws Exception {
		// 我的页打开（addresstype 1：每行一个编辑按钮）
		Intent intent = new Intent(context, AddressListActivity.class).putExtra("addresstype", 1);
		AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
		final ListView list = list(activity, R.id.address_list_list);
		TestSupport.waitFor(() -> rows(list) == 2);

		rowView(list, 0).findViewById(R.id.address_child_btn).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		AddressAddActivity page = Robolectric.buildActivity(AddressAddActivity.class, edit).setup().get();
		page.findViewById(R.id.address_add_delete_btn).performClick();
		WodeTestHelper.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(page::isFinishing);

		shadowOf(activity).receiveResult(edit, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		TestSupport.waitFor(() -> rows(list) == 1);
		assertEquals("深圳市", ((AddressModel) row(list, 0)).getCity());
		assertEquals(1, jsonUtil.getMemberAddresses(SPUtils.getUserMemId(context), SPUtils.getUserToken(context))
				.getItems().size());
	}
}
