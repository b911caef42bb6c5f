/*
 * Keeps a history of searched addresses in the SQLite table "address", opened through
 * DatabaseManager. toValues maps an AddressInfo to columns on insert, and parser maps a row back.
 * The create and alter statements are run by DbHelper when the database is created or upgraded.
 * History is read newest first by the autoincrement id.
 */
package com.galnero.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.entity.AddressInfo;

import java.util.ArrayList;

public class AddressInfoDB {
	private static final String TABLE_NAME = "address";
	private static final String KEY_ID = "_id";
	private static final String KEY_MAIN_ADDRESS = "mainAddress";
	private static final String KEY_DESC_ADDRESS = "descAddress";
	private static final String KEY_AD_NAME = "adName";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_CITY_CODE = "cityCode";

	/**
	 * This statement already has the cityCode and adName columns, so a table built from it never
	 * needs the two ALTER statements below.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
			+ KEY_MAIN_ADDRESS + " CHAR," 
			+ KEY_DESC_ADDRESS + " CHAR,"
			+ KEY_AD_NAME + " CHAR,"
			+ KEY_LAT + "  DOUBLE," 
			+ KEY_LNG + "  DOUBLE, "
			+ KEY_CITY_CODE + " CHAR);";

	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	//地址表添加城市码
	public static String ADD_CITY_CODE = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ KEY_CITY_CODE +" CHAR";

	//地址表添加addName字段
	public static String ADD_AD_NAME = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ KEY_AD_NAME +" CHAR";

	/**
	 * Every call inserts a new row, even for an address that is already stored; callers can check
	 * with hasAddressInfo first. SQLiteDatabase.insert reports failure by returning -1, not by
	 * throwing, and that result is dropped here.
	 */
	public static void saveSearchAddress(AddressInfo address) {
		if (address == null) {
			return;
		}
		SQLiteDatabase db = DatabaseManager.open();
		try {
			db.insert(TABLE_NAME, null,toValues(address));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasAddressInfo(AddressInfo address) {
		if(address == null){
			return false;
		}
		Cursor cs = null;
		boolean hasInfo = false;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			// Latitude and longitude are bound as strings built from the doubles, so 31.2 is
			// passed as "31.2". A match needs at least one row with both values equal. Any
			// exception leaves the result false.
			cs = db.query(TABLE_NAME, null, KEY_LAT + " = ? AND " + KEY_LNG
					+ " = ?",
					new String[] { address.latitude + "",
							address.longitude + "" }, null, null, null);
			if (cs != null && cs.getCount() > 0) {
				hasInfo = true;
			}
		} catch (Exception e) {
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return hasInfo;
	}

	/**
	 * A null where clause deletes every row, and delete returns how many rows went. Exceptions are
	 * not caught here and reach the caller.
	 */
	public static long clearTable(){
		SQLiteDatabase db = DatabaseManager.open();
		int deleteNum = 0;
		deleteNum = db.delete(TABLE_NAME, null, null);
		return deleteNum;
	}
	
	
	/**
	 * Returns null, not an empty list, when the table is empty or the query fails. Sorting by _id
	 * descending puts the most recently inserted address first.
	 */
	public static ArrayList<AddressInfo> getSearchAddressHistoryList() {
		Cursor cs = null;
		ArrayList<AddressInfo> list = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cs = db.query(TABLE_NAME, null, null, null, null, null,
					KEY_ID + " desc");
			if (cs != null && cs.getCount() > 0) {
				list = new ArrayList<AddressInfo>();
				while (cs.moveToNext()) {
					list.add(parser(cs));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return list;
	}

	/**
	 * Columns are looked up by name, so this works whatever the physical column order is after
	 * ALTER TABLE upgrades.
	 */
	private static AddressInfo parser(Cursor c) {
		AddressInfo addressDetail = new AddressInfo();
		addressDetail.mainAddress = c.getString(c
				.getColumnIndex(KEY_MAIN_ADDRESS));
		addressDetail.descAddress = c.getString(c
				.getColumnIndex(KEY_DESC_ADDRESS));
		addressDetail.latitude = c.getDouble(c.getColumnIndex(KEY_LAT));
		addressDetail.longitude = c.getDouble(c.getColumnIndex(KEY_LNG));
		addressDetail.cityCode = c.getString(c.getColumnIndex(KEY_CITY_CODE));
		addressDetail.aDName = c.getString(c.getColumnIndex(KEY_AD_NAME));
		// 读取的都是历史搜索地址
		addressDetail.addressType = 1;
		return addressDetail;
	}

	/**
	 * _id is left out so SQLite assigns the next autoincrement value, which gives the newest-first
	 * order used by the history list.
	 */
	private static ContentValues toValues(AddressInfo address) {
		ContentValues values = new ContentValues();

		values.put(KEY_MAIN_ADDRESS, address.mainAddress);
		values.put(KEY_DESC_ADDRESS, address.descAddress);
		values.put(KEY_LAT, address.latitude);
		values.put(KEY_LNG, address.longitude);
		values.put(KEY_CITY_CODE, address.cityCode);
		values.put(KEY_AD_NAME, address.aDName);
		return values;
	}

}
