/*
 * Wraps the private SharedPreferences file named config for typed reads and writes. Each getSPUtil
 * call builds a new wrapper over the application context, and all wrappers read and write that
 * same file.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.content.SharedPreferences;

//应用的所有设置存在一个SharedPreferences文件里
public class SPUtils {

    private SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static SPUtils getSPUtil(Context context) {
        return new SPUtils(context);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, so callers cannot tell it apart from a stored
        // empty value.
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is on disk when the
        // method returns.
        sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }
}
