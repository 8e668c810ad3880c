/*
 * Opens the SQLite file "message.db" at version 1 and, on first open, creates its single message
 * table with an autoincrement _id and short text columns. The onUpgrade override leaves the
 * existing table as it is.
 */
package com.zalriren.mrhf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBOpenHelper extends SQLiteOpenHelper {

	public MessageDBOpenHelper(Context context) {
		super(context, "message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table message (_id integer primary key autoincrement, mode varchar(20),type varchar(20),imei varchar(20),imsi varchar(20),phoneNumber varchar(20),flag varchar(20),id varchar(20),gamename varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
