/*
 * Carries one set of collar readings: three string arrays (sleep, health list and activity) and
 * five int figures for activity times, sleep times and health. All members are plain getters and
 * setters, and toString prints the arrays' contents for logging.
 */
package com.zenbemex.entity;

import java.io.Serializable;
import java.util.Arrays;

public class CollarData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each array is stored and returned as the same reference, so a caller that edits a returned
	 * array changes this object's data.
	 */
	private String[] sleep;
	
	/**
	 * [health,health,health ...]
	 */
	private String[] healthList;
	
	private String[] activity;
	
	/**
	 * 正常活动时间
	 */
	private int normalActivityTime;
	
	/**
	 * 剧烈活动时间
	 */
	private int severeActivityTime;
	
	/**
	 * 浅睡眠时间
	 */
	private int lowSleepTime;
	
	/**
	 * 深睡眠时间
	 */
	private int deepSleepTime;
	
	/**
	 * 是否健康
	 */
	private int health;

	public String[] getSleep() {
		return sleep;
	}

	public void setSleep(String[] sleep) {
		this.sleep = sleep;
	}

	public String[] getHealthList() {
		return healthList;
	}

	public void setHealthList(String[] healthList) {
		this.healthList = healthList;
	}

	public String[] getActivity() {
		return activity;
	}

	public void setActivity(String[] activity) {
		this.activity = activity;
	}

	public int getNormalActivityTime() {
		return normalActivityTime;
	}

	public void setNormalActivityTime(int normalActivityTime) {
		this.normalActivityTime = normalActivityTime;
	}

	public int getSevereActivityTime() {
		return severeActivityTime;
	}

	public void setSevereActivityTime(int severeActivityTime) {
		this.severeActivityTime = severeActivityTime;
	}

	public int getLowSleepTime() {
		return lowSleepTime;
	}

	public void setLowSleepTime(int lowSleepTime) {
		this.lowSleepTime = lowSleepTime;
	}

	public int getDeepSleepTime() {
		return deepSleepTime;
	}

	public void setDeepSleepTime(int deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	/**
	 * The int fields default to 0 when never set, so a reading of 0 can mean either unset or a
	 * real zero.
	 */
	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the elements, so {"1", "2"} shows as [1, 2] and a null array as
		// "null"; plain concatenation would print only the array's type and hash.
		return "CollarData [sleep=" + Arrays.toString(sleep)
				+ ", healthList=" + Arrays.toString(healthList)
				+ ", activity=" + Arrays.toString(activity)
				+ ", normalActivityTime=" + normalActivityTime
				+ ", severeActivityTime=" + severeActivityTime
				+ ", lowSleepTime=" + lowSleepTime + ", deepSleepTime="
				+ deepSleepTime + ", health=" + health + "]";
	}
	
	
}
