/*
 * Read-only doctor record of five strings: picture, name, level, about text and skill, exposed
 * through getters only.
 */
package com.zenbemex.entity;

/**
 * Doctor, as the server sends it.
 */
public class Doctor {

	private String mainpic;
	private String dtname;
	private String level;
	private String about;
	private String skill;

	public String getMainpic() {
		return mainpic;
	}

	public String getDtname() {
		return dtname;
	}

	public String getLevel() {
		return level;
	}

	public String getAbout() {
		return about;
	}

	public String getSkill() {
		return skill;
	}
}
