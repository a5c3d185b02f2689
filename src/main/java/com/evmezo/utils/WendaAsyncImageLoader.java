/*
 * Extends AsyncImageLoader so that each loaded bitmap is also written to the question-image
 * folder, keyed by the same address.
 */
package com.evmezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 问答图片加载：同 AsyncImageLoader，另存一份原图供点击看大图（BitmapUtil.getWendaFileUrl）
 */
public class WendaAsyncImageLoader extends AsyncImageLoader {

	public WendaAsyncImageLoader(Context context, ImageView view) {
		super(context, view);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = super.doInBackground(params);
		// A failed load returns null and skips the save.
		if (null != bitmap) {
			new BitmapUtil().saveWendaFile(bitmap, params[0]);
		}
		return bitmap;
	}
}
