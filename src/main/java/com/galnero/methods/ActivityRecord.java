/*
 * A singleton that keeps two newest-first lists of activity names. Callers add a name when an
 * activity opens and remove it when it closes. The live list shrinks on removal, while the history
 * only grows. The getters read the top entry or the one just below it.
 */
package com.galnero.methods;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 打开记录
 * 
 */
public class ActivityRecord {
	private List<String> mActivityList = new ArrayList<String>();

	// 保存activity历史记录,用于友盟统计 ,包括意外被回收后重新打开的activity
	private List<String> mActivityHistory = new ArrayList<String>();
	
	private volatile static ActivityRecord mInstance;

	private ActivityRecord() {
	}

	/**
	 * Double-checked locking. Because mInstance is volatile, other threads see the instance only
	 * once it is fully built.
	 */
	public static ActivityRecord getInstance() {
		if (mInstance == null) {
			synchronized (ActivityRecord.class) {
				if (mInstance == null) {
					mInstance = new ActivityRecord();
				}
			}
		}
		return mInstance;
	}

	public void addActivity(String actName) {
		// Inserting at index 0 keeps the newest first, so get(0) is the top and get(1) is the
		// previous one.
		mActivityList.add(0, actName);
		mActivityHistory.add(0, actName);
	}

	/**
	 * Removes only the first equal name, which in newest-first order is the most recent. The
	 * history list is left untouched.
	 */
	public boolean removeActivity(String actName) {
		return mActivityList.remove(actName);
	}

	/**
	 * Returns null with fewer than two entries. For example, the list [B, A] gives A.
	 */
	public String getPreActivity() {
		if (mActivityList.size() >= 2) {
			return mActivityList.get(1);
		}
		return null;
	}

	public String getTopActivity() {
		if (mActivityList.size() >= 1) {
			return mActivityList.get(0);
		}

		return null;
	}

	/**
	 * Because history keeps removed names, this can differ from getPreActivity. For example, after
	 * adding A then B and removing B, history gives A while the live list gives null.
	 */
	public String getPreActivityHistory() {
		if (mActivityHistory.size() >= 2) {
			return mActivityHistory.get(1);
		}
		return null;
	}
}
