/*
 * Keeps a record of each unfinished download, keyed by game name, in the unload table. A row is
 * inserted by add, changed by the two update overloads (a full progress snapshot, or only item
 * state and creation time), and removed by delete. find() and findAll rebuild DownloadInfo objects
 * from every row, while the other find overloads return cursors for one game that the caller must
 * close. Numbers are kept as text, so readers parse them back with Long.parseLong.
 */
package com.zalriren.mrhf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.db.UnloadDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

//记录被暂停的状态
public class UnloadDao {
	private UnloadDBOpenHelper helper;
	private Context context;
	public UnloadDao(Context context) {
		helper = new UnloadDBOpenHelper(context);
		this.context = context;
	}
	/*
	 * 没下载保存到本地
	 */
	public boolean add(String advid,String flag,String gamename,long progress,String fileSavePath,String pic,String prompt,String downloadUrl,String prompturl,String itemState){
		// add leaves Stop, id, current, total and creatTime null until an update, and does not
		// look for an existing row, so calling it twice for one gamename makes two rows that later
		// updates and delete both hit.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("advid", advid);
		values.put("gamename", gamename);
		values.put("flag", flag);
		values.put("progress", progress);
		values.put("fileSavePath", fileSavePath);
		values.put("pic", pic);
		values.put("prompt", prompt);
		values.put("downloadUrl", downloadUrl);
		values.put("prompturl", prompturl);
		values.put("itemState", itemState);
		long i = db.insert("unload", null, values);
		db.close();
		if(i != -1){
			return true;
		}else {
			return false;
		}
	}
	/*
	 * 按游戏名更新下载信息到本地
	 */
	public boolean update(String advid,String gamename,long progress,String fileSavePath,boolean Stop,String id,String pic,String prompt,String downloadUrl,String prompturl,String itemState,long current,long total){
		// Overwrites every download field except flag and creatTime on all rows with this
		// gamename; false means no row matched. The boolean Stop is bound as 1 or 0 and kept as
		// the text "1" or "0".
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		values.put("advid", advid);
		values.put("fileSavePath", fileSavePath);
		values.put("Stop", Stop);
		values.put("id", id);
		values.put("pic", pic);
		values.put("prompt", prompt);
		values.put("downloadUrl", downloadUrl);
		values.put("prompturl", prompturl);
		values.put("itemState", itemState);
		values.put("current", current);
		values.put("total", total);
		int i = db.update("unload", values, "gamename=?", new String[]{gamename});
		db.close();
		if(i > 0){
			return true;
		}else {
			return false;
		}
	}
    public boolean update(String gamename,String itemState,String creatTime){
    	boolean bool = true;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("itemState", itemState);
		values.put("creatTime", creatTime);
		// Changes only itemState and creatTime on rows with this gamename, logging the name and,
		// when no row matched, a failure line.
		int i = db.update("unload", values, "gamename=?", new String[]{gamename});
		Log.i("TAG", "upd:"+gamename);
		db.close();
		if(i > 0){
			bool =  true;
			
		}else {
			bool = false;
			Log.i("TAG", "update f");
		}
		return bool;
	}
	/*
	 *  删除数据
	 */
	public boolean delete(String gamename){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row with this gamename; returns false when none existed.
		int i = db.delete("unload", "gamename=?", new String[]{gamename});
		db.close();
		if(i > 0){
			return true;
		}else {
			return false;
		}
	}
	/*
	 *  按游戏名查数据
	 */
	public Cursor find(String en_name){
		Log.i("TAG", "UnloadDao:"+en_name);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns twelve columns in the listed order, advid at index 0 through creatTime at 11;
		// the database is left open so the cursor stays readable.
		Cursor cursor = db.query("unload", new String[]{"advid,progress,fileSavePath,Stop,id,flag,pic,prompt,itemState,current,total,creatTime"}, "gamename=?", new String[]{en_name}, null, null, null);
		Log.i("TAG", "UnloadDao:"+en_name);
		return cursor;
	}
	/*
	 *  按游戏名找id、flag和advid
	 */
	public Cursor find(String gamename,int i){
		SQLiteDatabase db = helper.getReadableDatabase();
		// The cursor holds id, flag and advid at indexes 0 to 2.
		Cursor cursor = db.query("unload", new String[]{"id,flag,advid"}, "gamename=?", new String[]{gamename}, null, null, null);
		Log.i("TAG", "unloaddao:"+gamename);
		return cursor;
	}
	/*
	 * 查找未下载的
	 */
	public List<DownloadInfo> find(){
		SQLiteDatabase db = helper.getReadableDatabase();
		List<DownloadInfo> listInfos = new ArrayList<DownloadInfo>();
		Cursor cursor = db.query("unload", new String[]{"gamename", "progress", "id", "flag"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String gamename = cursor.getString(0);
			String progress = cursor.getString(1);
			String id = cursor.getString(2);
			String flag = cursor.getString(3);
			DownloadInfo info = new DownloadInfo();
			info.setFileName(gamename);
			info.setId(id);
			info.setFlag(flag);
			info.setFileName(gamename);
			// progress is parsed from text; add always writes a long, so rows it made parse, but a
			// null value would throw NumberFormatException.
			info.setProgress(Long.parseLong(progress));
			listInfos.add(info);
		}
		cursor.close();
		db.close();
		return listInfos;
	}
	/*
	 * 查找所有的信息自启
	 */
	public List<DownloadInfo> findAll(){
		SQLiteDatabase db = helper.getReadableDatabase();
		List<DownloadInfo> listInfos = new ArrayList<DownloadInfo>();
		// The lowercase "stop" reads the Stop column because SQLite column names are
		// case-insensitive; indexes 0 to 13 below follow this array's order.
		Cursor cursor = db.query("unload", new String[]{"gamename", "progress", "id", "flag", "stop", "fileSavePath", "pic", "prompt",
				"downloadUrl", "prompturl", "itemState", "current", "total", "creatTime"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String gamename = cursor.getString(0);
			String progress = cursor.getString(1);
			String id = cursor.getString(2);
			String flag = cursor.getString(3);
			String stop = cursor.getString(4);
			String fileSavePath = cursor.getString(5);
			String pic = cursor.getString(6);
			String prompt = cursor.getString(7);
			String downloadUrl = cursor.getString(8);
			String prompturl = cursor.getString(9);
			String itemState = cursor.getString(10);
			String current = cursor.getString(11);
			String total = cursor.getString(12);
			String creatTime = cursor.getString(13);
			DownloadInfo info = new DownloadInfo();
			info.setFileName(gamename);
			info.setProgress(Long.parseLong(progress));
			info.setId(id);
			info.setFlag(flag);
			// Stop is saved as "paused" ("1"), while isStop means running. Any value other than
			// "0" or "1", including null, leaves the stop flag at DownloadInfo's default.
			if("0".equals(stop)){
				info.setStop(true);
			}else if("1".equals(stop)){
				info.setStop(false);
			}
			info.setFileSavePath(fileSavePath);
			info.setPicUrl(pic);
			info.setPrompt(prompt);
			info.setDownloadUrl(downloadUrl);
			info.setPrompturl(prompturl);
			info.setItemState(itemState);
			// current and total stay null until the full update runs, so a row that was only added
			// reads back with current 0 and total 0 instead of being parsed.
			if(current!=null){
				info.setCurrent(Long.parseLong(current));
			}else {
				info.setCurrent(0L);
			}
			
			if(total!=null){
				info.setTotal(Long.parseLong(total));
			}else {
				info.setTotal(0L);
			}
			// creatTime is null until update(gamename, itemState, creatTime) has set it.
			info.setTime(creatTime);
			listInfos.add(info);
			Log.i("TAG", "sss:"+info.getItemState());
		}
		cursor.close();
		db.close();
		return listInfos;
	}
}
