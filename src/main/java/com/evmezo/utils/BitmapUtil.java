/*
 * Fetches images over HTTP and keeps them as PNG files under an "evmezo" folder on external
 * storage. Cache file names are the MD5 of the address string, so saveBitmapToFile and
 * getFileImage meet on the same file for the same key. Question images go in a "wenda" subfolder
 * with a .png suffix. Photo saves shrink the bitmap first and then reuse the same cache path.
 * Writes go through a temp file and a rename, and read or fetch failures come back as null.
 */
package com.evmezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 图片工具：从网络取图，在存储卡上按地址的 MD5 缓存图片
 */
public class BitmapUtil {

	/** 拍照上传前把长边缩到这个像素以内 */
	private static final int PAIZHAO_MAX_SIZE = 1024;

	/**
	 * 从网络取图片，失败返回 null
	 */
	public Bitmap getURLMyBitmap(Context context, String url) {
		// The connection comes from NetUtil.open, so it gets the shared timeouts. A non-200 reply
		// or an undecodable body both yield null, and the finally block disconnects in every case.
		HttpURLConnection conn = null;
		try {
			conn = NetUtil.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 缓存里地址 url 的图片，没有时返回 null
	 */
	public Bitmap getFileImage(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		// The cache file has no extension; its name is just the 32-character MD5 hex of url.
		return decode(getExternalFile(MD5Transfer.MD5(url)));
	}

	/**
	 * 把图片存进缓存，以 url 为键（getFileImage 按同一键读）
	 */
	public void saveBitmapToFile(Bitmap bitmap, String url) {
		save(bitmap, getExternalFile(MD5Transfer.MD5(url)));
	}

	/**
	 * 拍照或相册的图片缩小后以 name 存进缓存，供上传（JsonUtil.uploadFile 按同一键读）
	 */
	public void saveBitmapToPaizhaoFile(Bitmap bitmap, String name) {
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > PAIZHAO_MAX_SIZE) {
			// Scaling keeps the aspect ratio with integer math: for 3000x2000 the max is 3000, so
			// the width becomes 3000*1024/3000 = 1024 and the height 2000*1024/3000 = 682.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * PAIZHAO_MAX_SIZE / max,
					bitmap.getHeight() * PAIZHAO_MAX_SIZE / max, true);
		}
		// name goes through the same MD5 path as a url, so the saved photo is found again with the
		// same key string.
		saveBitmapToFile(bitmap, name);
	}

	/**
	 * 问答页拍照的图片，同 saveBitmapToPaizhaoFile
	 */
	public void saveBitmapToPaizhaoFile2(Bitmap bitmap, String name) {
		saveBitmapToPaizhaoFile(bitmap, name);
	}

	/**
	 * 问答图片的原图（看大图用），没有时返回 null
	 */
	public Bitmap getWendaFileImage(String url) {
		return decode(getWendaFileUrl(url));
	}

	/**
	 * 问答图片原图的本地路径
	 */
	public String getWendaFileUrl(String url) {
		File dir = new File(getBaseDir(), "wenda");
		// The folder is created on each call; mkdirs just returns false when it already exists.
		dir.mkdirs();
		return new File(dir, MD5Transfer.MD5(url) + ".png").getPath();
	}

	/**
	 * 保存问答图片原图（WendaAsyncImageLoader 下载后调用）
	 */
	public void saveWendaFile(Bitmap bitmap, String url) {
		save(bitmap, getWendaFileUrl(url));
	}

	/**
	 * 缓存目录里名为 name 的文件路径
	 */
	public static String getExternalFile(String name) {
		File dir = getBaseDir();
		dir.mkdirs();
		return new File(dir, name).getPath();
	}

	/**
	 * 相机拍照输出目录；存储卡不可用时返回 null
	 */
	public static File getExternalPianzhaoFile() {
		// Storage must be mounted before the directory can be created, so the method returns null
		// otherwise.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(getBaseDir(), "paizhao");
		dir.mkdirs();
		return dir;
	}

	private static File getBaseDir() {
		return new File(Environment.getExternalStorageDirectory(), "evmezo");
	}

	private static Bitmap decode(String path) {
		// A missing file returns null at once instead of opening a stream that would throw.
		if (!new File(path).isFile()) {
			return null;
		}
		// 经缓冲流解码（不走文件描述符）
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void save(Bitmap bitmap, String path) {
		try {
			// 先写临时文件再改名，读缓存的一方不会读到写了一半的图片
			File target = new File(path);
			// The temp file lives in the target's own folder, so the rename stays on one
			// filesystem.
			File temp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
			OutputStream out = new FileOutputStream(temp);
			try {
				// PNG is lossless, so the quality argument of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// If the rename fails, the temp file is removed and any earlier cached file is left in
			// place; IO errors are only logged.
			if (!temp.renameTo(target)) {
				temp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
