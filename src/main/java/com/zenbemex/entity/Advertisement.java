/*
 * Holds an advertisement's id, name, main picture and content as strings. Only mainpic has a
 * setter, so it is the one field callers can replace.
 */
package com.zenbemex.entity;

/**
 * Advertisement, as the server sends it.
 */
public class Advertisement {

	private String adid;
	private String adname;
	private String mainpic;
	private String content;

	public String getAdid() {
		return adid;
	}

	public String getAdname() {
		return adname;
	}

	public String getMainpic() {
		return mainpic;
	}

	public void setMainpic(String mainpic) {
		this.mainpic = mainpic;
	}

	public String getContent() {
		return content;
	}
}
