package com.zenbemex.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities added to it so that exit() can finish them all.
 */
public class ActivityManage {

	private static ActivityManage instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ActivityManage getInstance() {
		if (instance == null) instance = new ActivityManage();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) activity.finish();
		}
		activities.clear();
	}
}
