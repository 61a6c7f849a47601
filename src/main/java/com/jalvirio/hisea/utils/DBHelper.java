/*
 * Creates and versions the app's SQLite database, which holds one Devices table with nickname,
 * access point name, IP and port columns plus four blob columns.
 */
package com.jalvirio.hisea.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "HiSea.db";
	private static final int DB_VERSION = 2;

	/**
	 * The name and version arguments are ignored: the file is always HiSea.db at version 2, so
	 * raising DB_VERSION is what triggers onUpgrade.
	 */
	public DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("Create Table Devices("
					+ "_id integer primary key autoincrement,"
					+ "NickName text," + "APName text," + "IP text,"
					+ "port integer," + "cloud blob," + "thunder blob,"
					+ "channels blob," + "modes blob" + ");");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An upgrade empties Devices instead of altering it, so stored devices are lost and the
	 * columns stay as first created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DELETE FROM Devices;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
