/*
 * Read-only bookable item: name, price and oldprice as floats, and weight kept as a string.
 */
package com.zenbemex.entity;

/**
 * Bookable item, as the server sends it.
 */
public class Item {

	private String itname;
	private float price;
	private float oldprice;
	private String weight;

	public String getItname() {
		return itname;
	}

	public float getPrice() {
		return price;
	}

	public float getOldprice() {
		return oldprice;
	}

	public String getWeight() {
		return weight;
	}
}
