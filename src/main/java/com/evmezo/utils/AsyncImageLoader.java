/*
 * Loads one image URL off the main thread, saves the decoded bitmap to file through BitmapUtil,
 * and can put it into an ImageView. onPreExecute records the view's tag on the UI thread.
 * onPostExecute then sets the bitmap only if the tag is unchanged, so a row recycled for another
 * item keeps its own picture.
 */
package com.evmezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * @ClassName: AsyncImageLoader.java
 * @Description: 获取图片
 **/
public class AsyncImageLoader extends AsyncTask<String, String, Bitmap> {

	private Context context;

	private ImageView view = null;

	/**
	 * Tag text captured in onPreExecute; it stays null when there is no view or the view had no
	 * tag.
	 */
	private String verifyString;

	private BitmapUtil bitmaputil = new BitmapUtil();

	public AsyncImageLoader(Context context) {
		super();
		this.view = null;
		this.context = context;
	}

	public AsyncImageLoader(Context context, ImageView view) {
		super();
		this.view = view;
		this.context = context;
	}

	public Bitmap loadImageFromUrl(String url) {
		BitmapUtil util = new BitmapUtil();
		return util.getURLMyBitmap(context, url);
	}

	@Override
	protected void onPreExecute() {
		if (null != view && null != view.getTag()) {
			verifyString = view.getTag().toString();
		}
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (null != result && null != view) {
			// A view whose tag is now null takes the bitmap with no check. Otherwise the tag must
			// still equal the URL captured at start.
			if (null == view.getTag() || view.getTag().toString().equals(verifyString)) {
				view.setImageBitmap(result);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String imageUrl = params[0];
		Bitmap bitmap = null;
		if (null == bitmap) {
			// A null or empty URL skips both the load and the save and returns null, so
			// onPostExecute leaves the view alone.
			if (null != imageUrl && !imageUrl.equals("")) {
				bitmap = loadImageFromUrl(imageUrl);
			}
			if (null != bitmap) {
				bitmaputil.saveBitmapToFile(bitmap, imageUrl);
			}
		}
		return bitmap;
	}
}
