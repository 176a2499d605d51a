/*
 * Read-only coupon record: id, int type and state codes, a float price, an int use_price and the
 * end date kept as a string. It is Serializable with a fixed serialVersionUID.
 */
package com.zenbemex.entity;

import java.io.Serializable;

/**
 * Coupon, as the server sends it.
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vcid;
	private int type;
	private float price;
	private int state;
	private String date_end;
	private int use_price;

	public String getVcid() {
		return vcid;
	}

	public int getType() {
		return type;
	}

	public float getPrice() {
		return price;
	}

	public int getState() {
		return state;
	}

	public String getDate_end() {
		return date_end;
	}

	public int getUse_price() {
		return use_price;
	}
}
