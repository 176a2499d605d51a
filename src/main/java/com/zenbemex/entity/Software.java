package com.zenbemex.entity;

/**
 * Current app version, as the server sends it.
 */
public class Software {

	private String version_code;
	private String version;
	private String android_url;

	public String getVersion_code() {
		return version_code;
	}

	public String getVersion() {
		return version;
	}

	public String getAndroid_url() {
		return android_url;
	}
}
