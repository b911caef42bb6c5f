/*
 * Stores ticket records in a local SQLite table named "ticket", opened through
 * DatabaseManager.open(), and maps each TicketInfo to one row. toValues turns a TicketInfo into
 * column values for saveTicketList and updateTicket, and parser turns a cursor row back into a
 * TicketInfo for getTicketList and getTicketInfo. Rows are looked up by the ticketCode column. The
 * schema does not make ticketCode unique, so repeated saves of the same ticket add more rows. Most
 * methods catch exceptions and print them, so callers get null or false instead of an exception.
 */
package com.galnero.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.entity.TicketInfo;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketInfoDB {
	/**
	 * This field is declared above the SQL strings that use it, so it is already set when they are
	 * built; placed after them, static initialization order would put "null" into those strings.
	 */
	private static String TABLE_NAME = "ticket";
	private static final String KEY_ID = "_id";
	private static final String KEY_TICKET_CODE = "ticketCode";
	private static final String KEY_START_DATE = "startDate";
	private static final String KEY_START_TIME = "startTime";
	private static final String KEY_ON_SITE_NAME = "onSiteName";
	private static final String KEY_ON_SITE_LNG = "onSiteLng";
	private static final String KEY_ON_SITE_LAT  = "onSiteLat";
	private static final String KEY_OFF_SITE_NAME = "offSiteName";
	private static final String KEY_OFF_SITE_LNG = "offSiteLng";
	private static final String KEY_OFF_SITE_LAT = "offSiteLat";
	private static final String KEY_TOG_LINE_ID  = "togLineId";
	private static final String KEY_LINE_CODE = "lineCode";
	private static final String KEY_CAR_NUMBER = "carNumber";
	private static final String KEY_IS_CHECKED = "isChecked";
	private static final String KEY_TICKET_COLOR = "ticketColor";
	private static final String KEY_TICKET_COUNT = "ticketCount";
	private static final String KEY_HASH_CODE = "hashCode";
	private static final String KEY_CACHE_JSON  = "cacheJson";
	
	/**
	 * Every column except _id and ticketCount is CHAR, which SQLite stores with text affinity, so
	 * coordinates and isChecked come back as strings.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "ticketCode  CHAR,"
			+ "startDate  CHAR,"
			+ "startTime  CHAR,"
			+ "onSiteName  CHAR,"
			+ "onSiteLng  CHAR,"
			+ "onSiteLat  CHAR,"
			+ "offSiteName  CHAR,"
			+ "offSiteLng  CHAR,"
			+ "offSiteLat  CHAR,"
			+ "togLineId  CHAR,"
			+ "lineCode  CHAR,"
			+ "carNumber  CHAR,"
			+ "isChecked  CHAR,"
			+ "ticketColor  CHAR,"
			+ "ticketCount  INTEGER,"
			+ "hashCode  CHAR,"
			+ "cacheJson  CHAR);";
			
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	//增加新的字段
	public static  String ADD_TICKET_COLOR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN ticketColor CHAR";
	public static  String ADD_TICKET_COUNT  = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN ticketCount INTEGER";
	public static  String ADD_TICKET_CACHE_JSON  = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN cacheJson CHAR";
	public static  String ADD_TICKET_HASH_CODE  = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN hashCode CHAR";
	
	/**
	 * A null or empty list returns before the database is opened. An exception skips
	 * setTransactionSuccessful, so endTransaction rolls back every insert in the batch. db.insert
	 * returns -1 rather than throwing on a failed row, so that row is skipped while the others
	 * still commit.
	 */
	public static void saveTicketList(List<TicketInfo> list){
		if(!(list != null && list.size() != 0)){
			return;
		}
		SQLiteDatabase db = DatabaseManager.open();
		db.beginTransaction();
		try {
			for(TicketInfo info :list){
				db.insert(TABLE_NAME, null,toValues(info)); 
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * ticketCode may hold several codes separated by commas: "A1,,B2" splits into "A1", "", "B2",
	 * and the empty piece is skipped, so only the A1 and B2 rows get the new isChecked value. The
	 * updates run before beginTransaction is called, so each one commits by itself.
	 */
	public static void updateTicketState( String ticketCode, int  isChecked) {
		if(StringUtil.isEmptyString(ticketCode)) return;
		SQLiteDatabase db = DatabaseManager.open();
		ContentValues cv=null;
		try {
			if(ticketCode.split(",") != null) {
				String ticketArr[] = ticketCode.split(",");
				cv = new ContentValues();
				cv.put(KEY_IS_CHECKED, isChecked);
				for(String tk : ticketArr) {
					if(!StringUtil.isEmptyString(tk)){
						db.update(TABLE_NAME, cv, "ticketCode=?", new String[]{tk});
					}
				}
			}
			else {
				cv = new ContentValues();
				cv.put(KEY_IS_CHECKED, isChecked);
			}
			db.beginTransaction();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Overwrites every mapped column of each row whose ticketCode matches. If no row matches,
	 * nothing is written, because update does not insert.
	 */
	public static void updateTicket(TicketInfo ticketInfo) {

		SQLiteDatabase db = DatabaseManager.open();

		try {
			db.update(TABLE_NAME, toValues(ticketInfo),"ticketCode=?",new String[]{ticketInfo.ticketCode});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row and returns how many were removed.
	 */
	public static long clearTable(){
		SQLiteDatabase db = DatabaseManager.open();
		return db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Returns true when at least one row has exactly this ticketCode. An empty code, or an
	 * exception during the query, gives false.
	 */
	public static boolean hasTicketInfo(String ticketCode){
		boolean result = false;
		if(StringUtil.isEmptyString(ticketCode)){
			return false;
		}
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cs = db.query(TABLE_NAME, null, KEY_TICKET_CODE  + " = ?", new String[]{ticketCode} , null, null, null);
			if (cs != null && cs.getCount() > 0 ) {
				result = true;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if(cs != null){
				cs.close();
			}
		}	
		return result;
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows or the query throws before
	 * the list is created. The query has no ORDER BY, so row order is whatever SQLite returns.
	 */
	public static ArrayList<TicketInfo> getTicketList(){
		ArrayList<TicketInfo> list = null;
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cs = db.query(TABLE_NAME, null, null, null , null, null, null);
			if (cs != null && cs.getCount() > 0) {
				list = new ArrayList<TicketInfo>();
				while (cs.moveToNext()) {
					list.add(parser(cs));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cs != null){
				cs.close();
			}
		}	
		return list;
	}
	
	/**
	 * Stops at the first matching row whose parsed ticketCode is not empty. Returns null when no
	 * row matches or the query throws.
	 */
	public static TicketInfo getTicketInfo(String ticketCode){
		TicketInfo result = null;
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cs = db.query(TABLE_NAME, null, KEY_TICKET_CODE + " = ?", new String[]{ticketCode}, null, null, null);
			if (cs != null && cs.getCount() > 0) {
				while (cs.moveToNext()) {
					result = parser(cs);
					if(result != null && !StringUtil.isEmptyString(result.ticketCode)){
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cs != null){
				cs.close();
			}
		}	
		return result;
	}
	
	/**
	 * Columns are found by name with getColumnIndex, so the physical column order of the table
	 * does not matter here.
	 */
	private static TicketInfo parser(Cursor c) {
		TicketInfo info = new TicketInfo();
		info.ticketCode = c.getString(c.getColumnIndex(KEY_TICKET_CODE));
		info.startDate = c.getString(c.getColumnIndex(KEY_START_DATE));
		info.startTime = c.getString(c.getColumnIndex(KEY_START_TIME));
		info.onSiteName = c.getString(c.getColumnIndex(KEY_ON_SITE_NAME));
		info.onSiteLng = c.getString(c.getColumnIndex(KEY_ON_SITE_LNG));
		info.onSiteLat = c.getString(c.getColumnIndex(KEY_ON_SITE_LAT));
		info.offSiteName = c.getString(c.getColumnIndex(KEY_OFF_SITE_NAME));
		info.offSiteLng = c.getString(c.getColumnIndex(KEY_OFF_SITE_LNG));
		info.offSiteLat = c.getString(c.getColumnIndex(KEY_OFF_SITE_LAT));
		info.togLineId = c.getString(c.getColumnIndex(KEY_TOG_LINE_ID));
		info.lineCode = c.getString(c.getColumnIndex(KEY_LINE_CODE));
		info.carNumber = c.getString(c.getColumnIndex(KEY_CAR_NUMBER));
		info.isChecked = c.getString(c.getColumnIndex(KEY_IS_CHECKED));
		info.ticketColor = c.getString(c.getColumnIndex(KEY_TICKET_COLOR)); //需要增加的字段
		info.cacheJson = c.getString(c.getColumnIndex(KEY_CACHE_JSON)); //需要增加的字段
		info.hashCode = c.getString(c.getColumnIndex(KEY_HASH_CODE)); //需要增加的字段
		return info;
	}
	
	/**
	 * Every mapped field is put, including nulls, so updateTicket writes NULL into a column whose
	 * field is null instead of keeping the stored value.
	 */
	private static ContentValues toValues(TicketInfo info) {
		ContentValues values = new ContentValues();
		values.put(KEY_TICKET_CODE, info.ticketCode);
		values.put(KEY_START_DATE, info.startDate);
		values.put(KEY_START_TIME, info.startTime);
		values.put(KEY_ON_SITE_NAME, info.onSiteName);
		values.put(KEY_ON_SITE_LNG, info.onSiteLng);
		values.put(KEY_ON_SITE_LAT, info.onSiteLat);
		values.put(KEY_OFF_SITE_NAME, info.offSiteName);
		values.put(KEY_OFF_SITE_LNG, info.offSiteLng);
		values.put(KEY_OFF_SITE_LAT, info.offSiteLat);
		values.put(KEY_TOG_LINE_ID, info.togLineId);
		values.put(KEY_LINE_CODE, info.lineCode);
		values.put(KEY_CAR_NUMBER, info.carNumber);
		values.put(KEY_IS_CHECKED, info.isChecked);
		values.put(KEY_TICKET_COLOR, info.ticketColor); //需要增加的字段
		values.put(KEY_CACHE_JSON, info.cacheJson); //需要增加的字段
		values.put(KEY_HASH_CODE, info.hashCode); //需要增加的字段
		return values;

	}
}
