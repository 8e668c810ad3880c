/*
 * Application that sets up feedback push with false at start and keeps static handles to itself
 * and its AssetManager for code without a Context.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.umeng.fb.push.FeedbackPush;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public static List<Activity> listActivity = new ArrayList<Activity>();
    public static AssetManager assetManager;
    private static Context context;
    MyApplication myApplication;
    @Override
    public void onCreate() {
        super.onCreate();
        FeedbackPush.getInstance(this).init(false);
        assetManager = getAssets();
        context = this;
    }
    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext(){
        return context;
    }


}
