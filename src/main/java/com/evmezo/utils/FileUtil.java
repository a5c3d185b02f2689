/*
 * Uploads one local file as a single multipart/form-data part named imgFile, streams it with an
 * exact Content-Length, and returns the reply body via NetUtil.readBody.
 */
package com.evmezo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件上传：multipart/form-data POST
 */
public class FileUtil {

	/**
	 * This separator must not occur inside the uploaded bytes.
	 */
	private static final String BOUNDARY = "----evmezoUploadBoundary7d4a6d158c9";

	/**
	 * 把本地文件 filePath 以表单字段 imgFile（文件名 fileName）上传到 url，返回应答正文；
	 * 文件不存在、连不上或应答不是 200 时返回 null。
	 */
	public static String uploadFile(String url, String fileName, String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = NetUtil.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The part header declares image/png for every file, whatever fileName says.
			byte[] head = ("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"imgFile\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			// The length must equal the bytes actually written: head + file + tail. If the file
			// changes size after length() is read, the write fails with IOException and the method
			// returns null.
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));
			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.close();
			return NetUtil.readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
