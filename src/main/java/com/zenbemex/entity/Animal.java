package com.zenbemex.entity;

/**
 * Breed, as the server sends it.
 */
public class Animal {

	private String name;
	private String mainpic;

	public String getName() {
		return name;
	}

	public String getMainpic() {
		return mainpic;
	}
}
