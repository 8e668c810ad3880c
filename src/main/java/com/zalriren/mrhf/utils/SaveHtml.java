/*
 * Downloads a zip from a fixed URL into the folder stored under the MyH5File preference. On
 * success it unpacks the zip on a background ZipThread through ZipUtil and sets the isDownH5 flag.
 * A failed download is ignored, so the flag keeps its old value.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class SaveHtml {

    private String TAG = SaveHtml.class.getSimpleName();

    String url = "http://h5.service.example/project.zip";
    String s;

    public void  saveH5File(final Context context){

        SPUtils spUtils = SPUtils.getSPUtil(context);
        // Builds the target from whatever the MyH5File preference holds plus the zip name.
        final String path = spUtils.getString("MyH5File")+"/project.zip";

        HttpUtils utils = new HttpUtils();
        utils.download(url, path, true, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.d(TAG, "下载H5页面成功:"+path);
                //解压文件
                new ZipThread(context,path).start();

                // Set right after the unzip thread starts, so the flag can be true before
                // unpacking has finished.
                SPUtils.getSPUtil(context).putBoolean("isDownH5",true);

            }
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    class ZipThread extends Thread {
        private Context context;
        private String path;

        public ZipThread(Context context,String path) {
            this.context = context;
            this.path = path;
        }

        @Override
        public void run() {
            super.run();
            ZipUtil zipUtil = new ZipUtil();
            // Unpacks on this thread rather than in the download callback.
            zipUtil.ZipContraMultiFile(context,path);
        }
    }
}
