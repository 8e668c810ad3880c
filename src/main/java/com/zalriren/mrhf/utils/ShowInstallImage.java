/*
 * Shows an overlay view from install_image as a system-level window and removes it once pending
 * installs are done. showInstallImage inflates the view, adds it to the WindowManager and
 * registers MyInstallApkReceiver for com.zzsj.installApk. Each broadcast flagged isInstallApk
 * removes its File from DownService.list. When that list is empty, the overlay is removed and the
 * receiver unregisters itself. mContext must be set through the one-argument constructor before
 * showInstallImage is called.
 */
package com.zalriren.mrhf.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalriren.mrhf.R;
import com.zalriren.mrhf.service.DownService;

import java.io.File;

public class ShowInstallImage {

    private static final String TAG = "ShowInstallImage";
    public  WindowManager wm;
    private View view;
    private WindowManager.LayoutParams params;
    public Context mContext;

    public  WindowManager getWm(){
        return wm;
    }

    public View getViews(){
        return view;
    }

    public View setViews(View view){
        this.view= view;
        return this.view;
    }

    public ShowInstallImage(){

    }

    public ShowInstallImage(Context context){
        mContext=context;
    }

    public View showInstallImage(){

        view = View.inflate(mContext, R.layout.install_image, null);
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //布局参数
        params=new WindowManager.LayoutParams();
        // With top-left gravity, y is measured from the top of the screen, so the window starts at
        // the display height.
        params.y=wm.getDefaultDisplay().getHeight();
        params.x=0;
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        // Not focusable, so key input still goes to the windows behind it, and the screen stays on
        // while it is shown.
        params.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format= PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // A system window type, which needs the system overlay permission to be added.
        params.type= WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        wm.addView(view,params);
        // A new receiver is registered on every call; each one unregisters itself once the list
        // empties.
        mContext.registerReceiver(new MyInstallApkReceiver(),new IntentFilter("com.zzsj.installApk"));
        return view;

    }

    public void dismissImage(){

        // Only a RelativeLayout view is removed from the window, but the field is cleared in every
        // case.
        if (view instanceof RelativeLayout){
            wm.removeView(view);

        }

        view=null;
    }

    public class MyInstallApkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInstall = intent.getBooleanExtra("isInstallApk", false);
            if (isInstall){
                File file= (File) intent.getSerializableExtra("file");

                // File removal matches by equals, which compares paths.
                DownService.list.remove(file);
                Log.i("TAG","l:"+DownService.list.size());
                if (DownService.list.size()==0){
                    dismissImage();
                    mContext.unregisterReceiver(this);

                    intent.putExtra("isInstallApk",false);
                    Log.i(TAG,"成功安装,关闭wm");
                }

            }

        }
    }

}
