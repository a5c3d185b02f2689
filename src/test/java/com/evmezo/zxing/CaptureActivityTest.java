/*
 * Tests CaptureActivity with Robolectric's ShadowCamera feeding hand-made preview frames. frame()
 * builds an NV21 buffer that is blank or carries a ZXing-drawn QR code in its luma plane. A blank
 * frame decodes to nothing and the activity asks for another frame. A frame with a code starts
 * DuiHuanMaActivity with the order id and the scanned text, then finishes. The second test shows
 * the return button finishing with RESULT_CANCELED and the camera released on pause.
 * surfaceCreated is called by hand, and that call is what opens the camera and starts the preview.
 */
package com.evmezo.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.evmezo.DuiHuanMaActivity;
import com.evmezo.R;
import com.evmezo.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** 扫码页：ShiYongQuanActivity 提交使用后以订单号打开它，ShadowCamera 代替相机 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** 一帧 NV21 预览：亮度平面上居中画一个二维码（text 为 null 时是一片白） */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane,
		// hence width*height*3/2 bytes; for example, 640x480 gives 460800.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Every byte, chroma included, gets one light value, so the frame is blank until a code is
		// drawn into the luma plane.
		java.util.Arrays.fill(data, (byte) 235);
		if (text != null) {
			// The code spans three quarters of the shorter side and is centred. For 640x480 that
			// is side 360, left (640-360)/2 = 140 and top (480-360)/2 = 60.
			int side = Math.min(size.width, size.height) * 3 / 4;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (m.get(x, y))
						data[(top + y) * size.width + left + x] = 16;
		}
		return data;
	}

	@Test
	public void scansFramesUntilAQrCodeThenHandsItWithTheOrderToTheCashCodeScreen() throws Exception {
		Intent intent = new Intent().putExtra("orderID", "1001");
		final CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		activity.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		// 空白帧解不出：不跳转，再要下一帧
		shadowCamera.invokePreviewCallback(frame(size, null));
		// Clearing the shadow's callback and waiting until the activity sets itself again shows
		// that it asked for another frame after failing to decode.
		ReflectionHelpers.setField(shadowCamera, "previewCallback", null);
		TestSupport.waitFor(() -> ReflectionHelpers.getField(shadowCamera, "previewCallback") == activity);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());

		shadowCamera.invokePreviewCallback(frame(size, "SHOP-1"));
		// The decode result arrives asynchronously, so the test polls until the activity finishes
		// instead of checking at once.
		TestSupport.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DuiHuanMaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("orderID"));
		assertEquals("SHOP-1", next.getStringExtra("cashCode"));
		// 兑换码页的结果（2000）直接回到打开扫码页的页面
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
	}

	@Test
	public void returnButtonClosesWithoutTheCloseCodeAndReleasesTheCamera() {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("orderID", "1001")).setup();
		CaptureActivity activity = controller.get();
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(activity, "camera"));
		activity.findViewById(R.id.capture_return_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Release is checked only after the controller pauses the activity, the step in which the
		// camera is given up.
		controller.pause();
		assertTrue(camera.isReleased());
	}
}
