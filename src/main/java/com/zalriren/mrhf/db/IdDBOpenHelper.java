/*
 * Opens getname.db at schema version 1, creating a getname table that maps packname to gamename
 * under an autoincrement _id key.
 */
package com.zalriren.mrhf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IdDBOpenHelper extends SQLiteOpenHelper {
	
	public IdDBOpenHelper(Context context) {
		super(context, "getname.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table getname (_id integer primary key autoincrement, packname varchar(20),gamename vachar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
