/*
 * Round-trips a photo through the app's upload and download helpers against ApiServer started as a
 * proxy. A 20 by 10 solid blue bitmap is saved by BitmapUtil under a time-string name, as
 * FabuActivity does, and then uploaded by that name through JsonUtil.uploadFile. It is then
 * fetched from the returned file URL by AsyncImageLoader into an ImageView. The test checks the
 * size and colour shown, and that BitmapUtil then has a file image for that URL.
 */
package com.evmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evmezo.model.UploadFileModel;
import com.evmezo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap hold real pixels, so getPixel can see the blue that eraseColor
 * wrote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadLoadTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.startAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void savedPhotoIsUploadedAndTheLoaderShowsItFromTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// 同 FabuActivity：先以时间串存下，再由 JsonUtil 上传
		new BitmapUtil().saveBitmapToPaizhaoFile(photo, "20240102030405");
		UploadFileModel uploaded = new JsonUtil(activity).uploadFile("20240102030405");
		assertEquals(0, uploaded.getError());

		ImageView img = new ImageView(activity);
		img.setTag(uploaded.getFileUrl());
		AsyncImageLoader loader = new AsyncImageLoader(activity, img);
		loader.execute(uploaded.getFileUrl());
		// get() waits for the loader's result. Idling the main looper then runs any work posted to
		// the main thread, which must happen before the view's drawable is checked.
		loader.get();
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(20, shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(5, 5));
		assertNotNull(new BitmapUtil().getFileImage(uploaded.getFileUrl()));
	}
}
