package com.zenbemex.entity;

/**
 * Stored picture, as the server sends it.
 */
public class UploadFile {

	private String filepath;

	public String getFilepath() {
		return filepath;
	}
}
