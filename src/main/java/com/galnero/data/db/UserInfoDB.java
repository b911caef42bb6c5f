/*
 * Keeps the signed-in user's profile in a SQLite table named "user", opened through
 * DatabaseManager.open(). saveUserInfo checks hasUserInfo first, then either updates the rows for
 * that userId or inserts a new row, so normally one row exists per user. getUserInfo reads the
 * table back through parser, which mirrors toValues column by column. clearUserInfo empties the
 * table.
 */
package com.galnero.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.entity.UserInfo;
import com.galnero.utils.StringUtil;

public class UserInfoDB {
	private static String TABLE_NAME = "user";
	private static final String KEY_ID = "_id";
	private static final String KEY_UID = "userId";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_NICK_NAME = "nickname";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_THUMB_AVATAR = "thumb_avatar";
	private static final String KEY_SEX = "sex";
	private static final String KEY_ROLE = "role";
	private static final String KEY_IS_WX_BIND = "is_wx_bind";
	/**
	 * userId is declared LONG, which gives the column numeric affinity; parser reads it back with
	 * getLong.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
			+ "userId LONG,"
			+ "mobile CHAR(30),"
			+ "nickname CHAR,"
			+ "avatar CHAR,"
			+ "thumb_avatar CHAR,"
			+ "sex INTEGER,"
			+ "role INTEGER,"
			+ "is_wx_bind INTEGER"
			+ ");";			
			
	public static final String DROP_USERINFO = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * These statements add, one by one, the columns that CREATE_TABLE_SQL already contains, for
	 * use on a table created without them.
	 */
	public static  String ADD_COLUMN_NICK_NAME  = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN nickname CHAR";
	public static  String ADD_COLUMN_AVATAR   = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN avatar CHAR";
	public static  String ADD_COLUMN_SEX   = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN sex INTEGER";
	public static  String ADD_COLUMN_ROLE   = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN role INTEGER";
	public static  String ADD_COLUMN_IS_WX_BIND  = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN is_wx_bind INTEGER";
	public static  String ADD_COLUMN_THUMB_AVATAR  = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN thumb_avatar CHAR";
	
	/**
	 * Returns 0 for null input or a userId of 0 or less, and -1 if an exception is swallowed.
	 * Otherwise it returns the updated row count or the new row id cast to int. The update only
	 * touches rows with this userId.
	 */
	public static int saveUserInfo(UserInfo userInfo){
		int i = 0;
		if (userInfo != null && userInfo.userId > 0) {
			// -1 is set before the try block, so a swallowed exception returns -1 instead of the 0
			// used for rejected input.
			i = -1;
			try {
				SQLiteDatabase db = DatabaseManager.open();
				// The existence check decides between update and insert, which keeps a single row
				// per userId when this method is the only writer.
				if(UserInfoDB.hasUserInfo(userInfo.userId)){
					i = db.update(TABLE_NAME, toValues(userInfo), KEY_UID + " = ?", new String[]{String.valueOf(userInfo.userId)});
				}
				else {
					// insert returns a long row id, and the cast wraps ids above
					// Integer.MAX_VALUE: 2147483648 becomes -2147483648.
					i = (int) db.insert(TABLE_NAME, null,toValues(userInfo));
				}
			} catch (Exception e) {
			}
		}
		return i;
	}
	
	/**
	 * Returns the first row with a positive userId. If no row qualifies, the last parsed row is
	 * returned: with two rows both holding userId 0, the second one comes back. An empty table
	 * gives null.
	 */
	public static UserInfo getUserInfo(){
		UserInfo userInfo = null;
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			cs = db.query(TABLE_NAME, null ,null , null , null, null, null);
			if (cs != null && cs.getCount() > 0) {
				while (cs.moveToNext()) {
					userInfo = parser(cs);
					if(userInfo != null && userInfo.userId > 0){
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
		return userInfo;
	}
	
	/**
	 * String.valueOf on a long never gives an empty string, so only userId > 0 decides the filter.
	 * For 0 or a negative id, whereClause stays null and the query matches every row:
	 * hasUserInfo(0) is true whenever any user is stored.
	 */
	public static boolean hasUserInfo(long userId){
		String whereClause = null;
		boolean result = false;
		Cursor cs = null;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			if(!StringUtil.isEmptyString(String.valueOf(userId)) && userId > 0){
				whereClause = KEY_UID  + " = "+ userId  ;
			}
			
			cs = db.query(TABLE_NAME, null, whereClause, null , null, null, null);
			if (cs != null && cs.getCount() > 0 ) {
				result =  true;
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
	 * Removes all rows and returns the number deleted.
	 */
	public static long clearUserInfo(){
		SQLiteDatabase db = DatabaseManager.open();
		return db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Reads back the columns written by toValues.
	 */
	private static UserInfo parser(Cursor c) {
		UserInfo userInfo = new UserInfo();
		userInfo.userId = c.getLong(c.getColumnIndex(KEY_UID));
		userInfo.mobile = c.getString(c.getColumnIndex(KEY_MOBILE));
		userInfo.nickname = c.getString(c.getColumnIndex(KEY_NICK_NAME));
		userInfo.avatar = c.getString(c.getColumnIndex(KEY_AVATAR));
		userInfo.thumb_avatar = c.getString(c.getColumnIndex(KEY_THUMB_AVATAR));
		userInfo.sex = c.getInt(c.getColumnIndex(KEY_SEX));
		userInfo.role = c.getInt(c.getColumnIndex(KEY_ROLE));
		userInfo.is_wx_bind = c.getInt(c.getColumnIndex(KEY_IS_WX_BIND));
		return userInfo;
	}
	
	/**
	 * All fields are written, including nulls, so an update clears any column whose field is null.
	 * userId is stored as a long.
	 */
	private static ContentValues toValues(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put(KEY_UID, userInfo.userId);
		values.put(KEY_MOBILE, userInfo.mobile);
		values.put(KEY_NICK_NAME, userInfo.nickname);
		values.put(KEY_AVATAR, userInfo.avatar);
		values.put(KEY_THUMB_AVATAR, userInfo.thumb_avatar);
		values.put(KEY_ROLE, userInfo.role);
		values.put(KEY_SEX, userInfo.sex);
		values.put(KEY_IS_WX_BIND, userInfo.is_wx_bind);
		return values;
	}
}
