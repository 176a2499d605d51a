/*
 * Read-only pet record: username, picture, breed and birthday as strings, with species and sex as
 * int codes. Getters only.
 */
package com.zenbemex.entity;

/**
 * The user's pet, as the server sends it.
 */
public class User {

	private String username;
	private String mainpic;
	private int species;
	private String breed;
	private int sex;
	private String birthday;

	public String getUsername() {
		return username;
	}

	public String getMainpic() {
		return mainpic;
	}

	public int getSpecies() {
		return species;
	}

	public String getBreed() {
		return breed;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}
}
