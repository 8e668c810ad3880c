/*
 * Opens unload.db at schema version 1 and, on first creation, builds the unload table. Every
 * column but _id, including progress, current and total, is declared varchar, so numbers are
 * stored as text and UnloadDao parses them back.
 */
package com.zalriren.mrhf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UnloadDBOpenHelper extends SQLiteOpenHelper {
	
	public UnloadDBOpenHelper(Context context) {
		super(context, "unload.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table unload(_id integer primary key autoincrement, gamename varchar(20),progress varchar(20),fileSavePath varchar(20),Stop varchar(20),id varchar(20),flag varchar(20),pic varchar(20),prompt varchar(20),downloadUrl varchar(20),prompturl varchar(20),itemState varchar(20),current varchar(20),total varchar(20),creatTime varchar(20),advid varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
