/*
 * Writes and reads rows of the message table, each holding a mode, type, IMEI, IMSI, phone number,
 * flag, id and game name. add and update open and close the database themselves, while findAll and
 * find return cursors that the caller must close.
 */
package com.zalriren.mrhf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalriren.mrhf.db.MessageDBOpenHelper;

/**
 * 消息存储
 *
 */
public class MessageDao {
	private MessageDBOpenHelper helper;
	public MessageDao(Context context) {
		helper = new MessageDBOpenHelper(context);
	}
	/*
	 * 添加消息
	 */
	public boolean add(String mode,String type,String imei,String imsi,String phoneNumber,String flag,String id,String gamename){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mode", mode);
		values.put("type", type);
		values.put("imei", imei);
		values.put("imsi", imsi);
		values.put("flag", flag);
		values.put("id", id);
		values.put("phoneNumber", phoneNumber);
		values.put("gamename", gamename);
		long i = db.insert("message", null, values);
		db.close();
		if(i != -1){
			return true;
		}else {
			return false;
		}
	}
	/*
	 * 查询
	 */
	public Cursor findAll(){
		SQLiteDatabase db = helper.getReadableDatabase();
		// The column list is one comma-joined string, which SQLite reads as eight columns in
		// order, mode at index 0 through gamename at index 7; the database stays open so the
		// returned cursor remains readable.
		Cursor cursor = db.query("message", new String[]{"mode,type,imei,imsi,phoneNumber,flag,id,gamename"}, null, null, null, null, null);
		return cursor;
	}
	/*
	 * 更新id到现在的数据库里
	 */
	public boolean update(String phoneNumberString,String id,String gamename){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("gamename", gamename);
		//phoneNumberString作筛选条件
		int i = db.update("message", values, "phoneNumber=?", new String[]{phoneNumberString});
		db.close();
		if(i > 0){
			return true;
		}else {
			return false;
		}
	}
	/*
	 * 按id查imei和imsi
	 */
	public Cursor find(String id){
		SQLiteDatabase db = helper.getReadableDatabase();
		// The cursor has imei at index 0 and imsi at index 1, one row per message with this id.
		Cursor cursor = db.query("message", new String[]{"imei,imsi"}, "id=?", new String[]{id}, null, null, null);
		return cursor;
	}

}
