package com.zenbemex.entity;

/**
 * Comment on a hospital, as the server sends it.
 */
public class Comment {

	private String username;
	private long time;
	private float score;
	private String content;
	private String[] picList;

	public String getUsername() {
		return username;
	}

	public long getTime() {
		return time;
	}

	public float getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public String[] getPicList() {
		return picList;
	}
}
