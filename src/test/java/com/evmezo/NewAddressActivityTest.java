/*
 * Exercises the address list screen and the address editor, with a member logged in by
 * WodeTestHelper before each test. The server's stored addresses are the reference. addresses()
 * fetches them through JsonUtil with the stored member id and token, so each check reads server
 * state after a screen has acted. open() copies a server AddressModel into the AddressVO the
 * editor takes as addr_info, and adds addr_from 1, the same extra the list screen passes when it
 * opens an address.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.AddressVO;
import com.evmezo.model.CacheModel;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 旧版地址页：ListAddressActivity 列出地址，NewAddressActivity 新增、设默认、删除 */
@RunWith(RobolectricTestRunner.class)
public class NewAddressActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		CacheModel.user = null;
		WodeTestHelper.xiaomei(context);
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	private List<AddressModel> addresses() {
		return new JsonUtil(context).getMemberAddresses(SPUtils.getUserMemId(context), SPUtils.getUserToken(context))
				.getItems();
	}

	@Test
	public void theListShowsTheMembersAddressesAndOpensOneForEditing() throws Exception {
		final ListAddressActivity activity = Robolectric.buildActivity(ListAddressActivity.class,
				new Intent().putExtra("addr_id", 1)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// The member starts with exactly one address. The list shows its region fields joined in
		// mainAddr and the street in subAddr.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		AddressVO first = (AddressVO) list.getAdapter().getItem(0);
		assertEquals("朝阳路88号院3号楼", first.subAddr);
		assertEquals("北京市北京市朝阳区", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.mainAddr)).getText().toString());

		// This list has no header views, so position 0 is the first address. The click opens the
		// editor with addr_from 1.
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAddressActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("addr_from", 0));
	}

	@Test
	public void aNewAddressIsSavedOnTheServer() throws Exception {
		NewAddressActivity activity = Robolectric.setupActivity(NewAddressActivity.class);
		// The handler is called directly, so a null View is passed. With every field empty the
		// first refusal is the name check.
		activity.onSaveClick(null);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.nameInput)).setText("王大美");
		((EditText) activity.findViewById(R.id.phoneInput)).setText("13800138001");
		((EditText) activity.findViewById(R.id.postcodeInput)).setText("200000");
		((EditText) activity.findViewById(R.id.addrInput)).setText("南京路1号");
		activity.onSaveClick(null);
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new address is appended after the existing one with isDefault 0. The editor also
		// starts an activity carrying the saved AddressVO under new_addr.
		assertEquals(2, addresses().size());
		assertEquals("南京路1号", addresses().get(1).getAddress());
		assertEquals(0, addresses().get(1).getIsDefault());
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals("南京路1号", ((AddressVO) back.getSerializableExtra("new_addr")).subAddr);
	}

	@Test
	public void anAddressIsMadeTheDefaultAndThenDeleted() throws Exception {
		// A second, non-default address is added through JsonUtil, so the server list holds two
		// entries before the screens act.
		new JsonUtil(context).saveOrUpdateMemberAddress(SPUtils.getUserMemId(context), SPUtils.getUserToken(context),
				null, "王大美", "上海市", "上海市", "黄浦区", "200000", "南京路1号", "13800138001", 0);

		final NewAddressActivity second = open(addresses().get(1));
		// Making the second address the default reorders the server list: it moves to index 0 with
		// isDefault 1, and the editor finishes.
		second.onSetDefaultClick(null);
		TestSupport.waitFor(() -> second.isFinishing());
		assertEquals("南京路1号", addresses().get(0).getAddress());
		assertEquals(1, addresses().get(0).getIsDefault());

		final NewAddressActivity third = open(addresses().get(0));
		// The right navigation button deletes the address being edited. Only the original address
		// remains, and the editor finishes with a toast.
		third.onNaviRightClick(null);
		TestSupport.waitFor(() -> third.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, addresses().size());
		assertEquals("朝阳路88号院3号楼", addresses().get(0).getAddress());
	}

	/**
	 * Maps AddressModel getters onto AddressVO's public fields: district goes to area, zipcode to
	 * postCode, address to subAddr and telephone to phone.
	 */
	private NewAddressActivity open(AddressModel a) {
		AddressVO avo = new AddressVO();
		avo.addressID = a.getAddressID();
		avo.name = a.getName();
		avo.prov = a.getProvince();
		avo.city = a.getCity();
		avo.area = a.getDistrict();
		avo.postCode = a.getZipcode();
		avo.subAddr = a.getAddress();
		avo.phone = a.getTelephone();
		ActivityController<NewAddressActivity> c = Robolectric.buildActivity(NewAddressActivity.class,
				new Intent().putExtra("addr_from", 1).putExtra("addr_info", avo));
		return c.setup().get();
	}
}
