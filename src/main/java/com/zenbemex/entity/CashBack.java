package com.zenbemex.entity;

/**
 * Cash back entry, as the server sends it.
 */
public class CashBack {

	private String hpname;
	private int type;
	private long time;
	private float price;

	public String getHpname() {
		return hpname;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public float getPrice() {
		return price;
	}
}
