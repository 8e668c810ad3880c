/*
 * Downloads a recommended app's apk with xUtils HttpUtils, writes progress and state to UnloadDao
 * as it goes, and on success stores the apk's package name in IdDao and opens the system
 * installer. The state goes from "1" while loading to "2" once the file is complete. The static
 * InstallReceiver moves it to "3" when the system reports a package that IdDao can map back to a
 * file name. Progress and completion go out as "com.zzsj.Service" and installs as
 * "com.zzsj.installApk", both of which FragmentFind listens for.
 */
package com.zalriren.mrhf.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.IdDao;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.utils.ShowInstallImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载推荐应用并安装(普通的帮助类, 不是Android的Service)
 */
public class DownService {

    //下载完成、等待安装的文件
    public static List<File> list = new ArrayList<File>();
    /**
     * The application context that the install receiver was registered on; it is static so that
     * several DownService objects register only once per application.
     */
    private static Context registered;
    private Context context;
    private UnloadDao dao;

    public DownService(Context context) {
        this.context = context;
        dao = new UnloadDao(context);
        // 目标SDK 26起清单里的接收者收不到PACKAGE_ADDED, 所以运行时用应用的context注册一次
        if (registered != context.getApplicationContext()) {
            registered = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registered.registerReceiver(new InstallReceiver(), filter);
        }
    }

    public void firstDownLoad(DownloadInfo info) {
        // Same path as resumeDownload; the existing file is continued with a Range request.
        resumeDownload(info);
    }

    //已有的文件用Range续传
    public void resumeDownload(final DownloadInfo info) {
        // The flag is set before the request starts and cleared only in onFailure.
        info.setStop(true);
        // The returned handler is kept on info so the UI can act on the running transfer; it is
        // transient, so copies sent in broadcasts lose it.
        info.setHandler(new HttpUtils().download(info.getDownloadUrl(), info.getFileSavePath(), true, false,
                new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        info.setTotal(total);
                        info.setCurrent(current);
                        // e.g. current 2,500,000 of total 10,000,000 gives 250,000,000 /
                        // 10,000,000 = 25; with an unknown length (total 0 or less) the progress
                        // stays 0.
                        info.setProgress(total > 0 ? current * 100 / total : 0);
                        // Every loading callback writes the whole record with state "1" and then
                        // broadcasts, so FragmentFind reloads at the rate of these callbacks.
                        dao.update(info.getAdvId(), info.getFileName(), info.getProgress(), info.getFileSavePath(),
                                false, info.getId(), info.getPicUrl(), info.getPrompt(), info.getDownloadUrl(),
                                info.getPrompturl(), "1", current, total);
                        context.sendBroadcast(new Intent("com.zzsj.Service"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        File file = responseInfo.result;
                        info.setItemState("2");
                        // The database gets state "2" with the completion time; the in-memory
                        // object was updated on the line above.
                        dao.update(info.getFileName(), "2", now());
                        // The package name is read from the apk; when it cannot be read, no
                        // mapping is stored and InstallReceiver will not recognise the install.
                        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                        if (pi != null) {
                            new IdDao(context).add(pi.packageName, info.getFileName());
                        }
                        // A static list shared by all instances, holding each completed file once.
                        if (!list.contains(file)) {
                            list.add(file);
                        }
                        context.sendBroadcast(new Intent("com.zzsj.Service"));
                        new ShowInstallImage(context).showInstallImage();
                        installApk(file, context);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Only the flag is reset; the database keeps the last progress written
                        // with state "1".
                        info.setStop(false);
                    }
                }));
    }

    public void installApk(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这个参数是必须的
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static String now() {
        // Minute precision, formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * 应用安装完成: 记为已安装(状态3), 通知关闭安装提示
     */
    public static class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a package-added broadcast the data uri is "package:<name>", so the
            // scheme-specific part is the package name; packages with no IdDao entry return here.
            String name = new IdDao(context).find(intent.getData().getSchemeSpecificPart());
            if (name == null) {
                return;
            }
            UnloadDao dao = new UnloadDao(context);
            dao.update(name, "3", now());
            // Column 2 is read as the saved file path, so this depends on the column order of
            // UnloadDao's query.
            Cursor cursor = dao.find(name);
            Intent it = new Intent("com.zzsj.installApk");
            it.putExtra("isInstallApk", true);
            // With no matching row, the broadcast still goes out, but without the "file" extra.
            if (cursor.moveToFirst()) {
                it.putExtra("file", new File(cursor.getString(2)));
            }
            cursor.close();
            context.sendBroadcast(it);
        }
    }
}
