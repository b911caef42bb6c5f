/*
 * Hands out one shared SQLiteDatabase from the DbHelper singleton. It reopens the database lazily
 * after close or when it is found closed.
 */
package com.galnero.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.galnero.common.utils.LogUtil;

public class DatabaseManager {
	private static final String TAG = "DatabaseManager";
	private static long userId = 0;

	private static SQLiteDatabase db;

	public static SQLiteDatabase open() {
		// After close() sets db to null, the next open() gets a fresh writable database from the
		// helper.
		if (db == null || !db.isOpen()) {
			DbHelper helper = DbHelper.getInstance();
			db = helper.getWritableDatabase();
		}
		return db;
	}

	public static void close() {
		LogUtil.show(TAG, "close()");
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
