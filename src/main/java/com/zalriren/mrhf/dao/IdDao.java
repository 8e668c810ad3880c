/*
 * Stores pairs of package name and game name in the getname table and looks up either one from the
 * other. Each method opens its own database through IdDBOpenHelper and closes it before returning,
 * so calls need no set-up or order.
 */
package com.zalriren.mrhf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalriren.mrhf.db.IdDBOpenHelper;

//包名与游戏名存储
public class IdDao {
	private IdDBOpenHelper helper;
	public IdDao(Context context) {
		helper = new IdDBOpenHelper(context);
	}
	/*
	 * 添加包名和游戏名
	 */
	public boolean add(String packname,String gamename){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("packname", packname);
		values.put("gamename", gamename);
		// insert gives the new row id, or -1 on failure, which becomes false; the same pair can be
		// added twice because the table has no unique constraint.
		long i = db.insert("getname", null, values);
		db.close();
		if(i != -1){
			return true;
		}else {
			return false;
		}
	}
	
//	通过包名找游戏名
	public String find(String packname){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("getname", new String[]{"gamename"}, "packname=?", new String[]{packname}, null, null, null);
		String gamename = null;
		// Only the first matching row is read; null is returned when no row has this package name.
		if(cursor.moveToNext()){
			gamename = cursor.getString(0);
			
		}
		cursor.close();
		db.close();
		return gamename;
	}
	
//	通过游戏名找包名
	public String find(String gamename,int i){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Reverse lookup: gamename is the key and the first matching packname is returned, or
		// null.
		Cursor cursor = db.query("getname", new String[]{"packname"}, "gamename=?", new String[]{gamename}, null, null, null);
		String packname = null;
		if(cursor.moveToNext()){
			packname = cursor.getString(0);
			
		}
		cursor.close();
		db.close();
		return packname;
	}
	
}
