/*
 * Keeps one eagerly created instance whose list collects every activity passed to addActivity,
 * duplicates included, in the order they were added.
 */
package com.velronor.miniGimbal;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/** The app's one list of its open screens. */
public class SysApplication {

	private static final SysApplication instance = new SysApplication();

	private final List<Activity> activities = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
