/*
 * Singleton SQLiteOpenHelper for the file dadabus.db at schema version 12. onCreate builds the
 * user, ticket, event and address tables from each DB class's statements. onUpgrade brings older
 * files forward step by step.
 */
package com.galnero.data.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnero.GApp;

public class DbHelper extends SQLiteOpenHelper {

	private static DbHelper helper = null;
	private final static int DATABASE_VERSION = 12;
	private static String DATABASE_NAME = "dadabus.db";

	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls share a single helper. It is built on the
	 * application object returned by GApp.instance().
	 */
	public static synchronized DbHelper getInstance() {
		if (helper == null) {
			helper = new DbHelper(GApp.instance());
		}
		return helper;
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserInfoDB.CREATE_TABLE_SQL);
        db.execSQL(TicketInfoDB.CREATE_TABLE_SQL);
		db.execSQL(BusinessEventDB.CREATE_TABLE_SQL);
		db.execSQL(AddressInfoDB.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs when the old version is below its threshold, so the steps stack in
		// order. A file at version 1 runs every block.
		if(oldVersion < 2){
			db.execSQL(TicketInfoDB.ADD_TICKET_COLOR);
		}

		if(oldVersion < 3){
			db.execSQL(BusinessEventDB.CREATE_TABLE_SQL);
			db.execSQL(TicketInfoDB.ADD_TICKET_COUNT);
		}

		if(oldVersion < 4){
			db.execSQL(AddressInfoDB.CREATE_TABLE_SQL);
		}

		// The address table built at the step below already has cityCode, so the column is added
		// only to tables from version 4. From 3, the table is created with it; from 4, it is added
		// here.
		if(oldVersion < 5 && oldVersion >= 4){
			db.execSQL(AddressInfoDB.ADD_CITY_CODE);
		}

		if(oldVersion < 7){
			db.execSQL(TicketInfoDB.ADD_TICKET_CACHE_JSON);
		}

		if(oldVersion < 9){
			db.execSQL(UserInfoDB.ADD_COLUMN_NICK_NAME);
			db.execSQL(UserInfoDB.ADD_COLUMN_AVATAR);
			db.execSQL(UserInfoDB.ADD_COLUMN_SEX);
			db.execSQL(UserInfoDB.ADD_COLUMN_ROLE);
		}

		if(oldVersion < 10){
			db.execSQL(TicketInfoDB.ADD_TICKET_HASH_CODE);
		}

		if(oldVersion < 11){
			db.execSQL(UserInfoDB.ADD_COLUMN_IS_WX_BIND);
			// 低于4的版本建表时已包含adName字段
			if(oldVersion >= 4){
				db.execSQL(AddressInfoDB.ADD_AD_NAME);
			}
		}

		// If this statement fails, the error is printed and the upgrade still completes.
		if(oldVersion < 12) {
			try {
				db.execSQL(UserInfoDB.ADD_COLUMN_THUMB_AVATAR);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
    }

}
