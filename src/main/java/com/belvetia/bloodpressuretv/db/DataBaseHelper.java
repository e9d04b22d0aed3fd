/*
 * Opens the app's SQLite database bloodpress.db through SQLiteOpenHelper and defines its single
 * bloodpress table, which onCreate builds on first open and onUpgrade rebuilds.
 */
package com.belvetia.bloodpressuretv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "bloodpress.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	private static final int version = 13; // database version

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String newTabelSql = "CREATE TABLE IF NOT EXISTS bloodpress(_id INTEGER PRIMARY KEY,time INT , high_press VARCHAR, low_press VARCHAR, heart_rate VARCHAR , mood VARCHAR , remark VARCHAR ,  level TINYINT , id_member INT ,role_id INT, flag TINYINT,type VARCHAR, device_no VARCHAR , remark_type TINYINT , weight VARCHAR , remark_voice_time INT)";
		db.execSQL(newTabelSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, so every stored row is lost before onCreate recreates it
		// empty.
		db.execSQL("drop table bloodpress");
		onCreate(db);
	}

}
