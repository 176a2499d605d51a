/*
 * Keeps app-wide values in static fields: service, longitude, latitude, user id, phone and
 * password, each read and written through static accessors. Only the user id has a fallback: while
 * it is empty, it is read from IOUtil and cached.
 */
package com.zenbemex.entity;

import android.content.Context;

import com.zenbemex.util.IOUtil;

import java.io.IOException;

public class GlobalVal {
	
	/**
	 * These defaults hold until a setter runs: service is "0", both coordinates are 0.0, and the
	 * other fields are empty strings.
	 */
	private static String service = "0";
	
	private static Double lng = 0.0;
	
	private static Double lat = 0.0;
	
	private static String userid = "";
	
	private static String phone = "";
	
	private static String pwd = "";

	public static String getService() {
		return service;
	}

	public static void setService(String service) {
		GlobalVal.service = service;
	}

	public static Double getLng() {
		return lng;
	}

	public static void setLng(Double lng) {
		GlobalVal.lng = lng;
	}

	public static Double getLat() {
		return lat;
	}

	public static void setLat(Double lat) {
		GlobalVal.lat = lat;
	}

	/**
	 * The empty string means "not loaded yet": a non-empty value is returned at once, and
	 * otherwise IOUtil.getUser is called. If that call throws, userid keeps its old value and the
	 * next call tries again. Calling setUserid("") therefore forces a reload on the next get.
	 */
	public static String getUserid(Context context) {
		if (!userid.equals("")) {
			return userid;
		}

		try {
			userid = new IOUtil(context).getUser();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userid;
	}

	public static void setUserid(String userid) {
		GlobalVal.userid = userid;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		GlobalVal.phone = phone;
	}

	public static String getPwd() {
		return pwd;
	}

	public static void setPwd(String pwd) {
		GlobalVal.pwd = pwd;
	}

}
