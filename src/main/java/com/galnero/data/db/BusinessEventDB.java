/*
 * Sends business events to the Umeng analytics SDK through MobclickAgent and defines the "event"
 * table. The table can still be read in batches of up to 500 rows with getEventList and trimmed
 * with deleteListByLastId. parser turns each row into a BusinessEventInfo, and DbHelper runs the
 * create statement.
 */
package com.galnero.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.GApp;
import com.galnero.entity.BusinessEventInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 事件通过友盟统计上报
 */
public class BusinessEventDB {

	private static final String ID = "_id";
	private static final String VERSION = "version";
	private static final String EVENT_NAME = "event_name";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String DURATION_TIME = "duration_time";
	private static final String TYPE = "type";
	private static String TABLE_NAME = "event";

	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + VERSION + " TEXT,"
                        + EVENT_NAME + " TEXT,"
			+ START_TIME + " LONG," + END_TIME + " LONG," + DURATION_TIME
			+ " LONG, " 
                        + TYPE + " INTEGER);";

    /**
     * Nothing is written to the table here. The event goes to MobclickAgent, with its attribute
     * map when one is set. The return value is always 0.
     */
    public static long saveEventInfo(BusinessEventInfo eventInfo) {
        if(eventInfo.getMap() == null) {
            MobclickAgent.onEvent(GApp.instance().getApplicationContext(), eventInfo.getEventName());
        }else{
            MobclickAgent.onEvent(GApp.instance().getApplicationContext(), eventInfo.getEventName(),eventInfo.getMap());
        }
        return 0;
    }

	public static ArrayList<BusinessEventInfo> getEventList(){
		Cursor cursor = null;
		BusinessEventInfo eventlist = null;
		ArrayList<BusinessEventInfo> lists = new ArrayList<BusinessEventInfo>();
		SQLiteDatabase db = DatabaseManager.open();
		try {
			// The final "500" is the LIMIT argument. No order is given, so which 500 rows come
			// back is left to SQLite.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null,
					"500");
			while (cursor.moveToNext()) {
				eventlist = parser(cursor);
				lists.add(eventlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) cursor.close();
		}

		return lists;
	}

	/**
	 * Deletes every row whose _id is at most the given id. A caller can pass the largest id from a
	 * batch read by getEventList to clear that batch. Returns false only when execSQL throws.
	 */
	public static boolean deleteListByLastId(long id) {
		SQLiteDatabase db = DatabaseManager.open();
		try {
			db.execSQL("DELETE FROM " + TABLE_NAME + " where " + ID + "<= ?",
					new Object[] { id });
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	private static BusinessEventInfo parser(Cursor c) {
		String eventName = c.getString(c.getColumnIndex(EVENT_NAME));
		int type = c.getInt(c.getColumnIndex(TYPE));
		String verStr = c.getString(c.getColumnIndex(VERSION));
		BusinessEventInfo info = new BusinessEventInfo(eventName,type,verStr);
		info.id = c.getLong(c.getColumnIndex(ID));
		info.startTime = c.getLong(c.getColumnIndex(START_TIME));
		info.endTime = c.getLong(c.getColumnIndex(END_TIME));
		info.durationTime = c.getLong(c.getColumnIndex(DURATION_TIME));
		return info;
	}

	private static ContentValues ToValues(BusinessEventInfo eventInfo){
		ContentValues values = new ContentValues();
		values.put(VERSION, eventInfo.getVersion());
		values.put(EVENT_NAME, eventInfo.getEventName());
		values.put(START_TIME, eventInfo.startTime);
		values.put(END_TIME, eventInfo.endTime);
		// A negative duration is stored as 0.
		values.put(DURATION_TIME, eventInfo.durationTime >= 0 ? eventInfo.durationTime : 0);
		values.put(TYPE, eventInfo.getType());
		return values;
	}

}
