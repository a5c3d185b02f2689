/*
 * Image upload reply: an error code and the URL of the stored file.
 */
package com.evmezo.model;

/**
 * 图片上传的返回
 */
public class UploadFileModel {
	private int error;
	private String fileUrl;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
