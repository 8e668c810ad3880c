/*
 * Wraps Universal Image Loader in a lazily created singleton. The first getInit call keeps its
 * Context and sets up the global ImageLoader with three threads and an unlimited disk cache on
 * external storage. It also builds the display options that every later load uses. loadImg shows a
 * URL in an ImageView. loadImgToSdkard fetches a bitmap, stores it as a timestamp-named JPEG in a
 * DCIM subfolder through ImageFactory, and broadcasts a media scan so galleries pick it up.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalriren.mrhf.R;

import java.io.File;

/**
 * imageloader工具类
 */
public class ImageLoaderUtils {
    private static  ImageLoaderUtils il;
    private ImageLoader imageLoader;
    private  Context context;
    private ImageLoaderUtils(Context context){
        this.context=context;
        imageLoader = ImageLoader.getInstance();
        peizhi();

    }
    public static ImageLoaderUtils getInit(Context context){
        // Only the first call creates the instance; any Context passed on later calls is ignored.
        if(il==null){
            il=new ImageLoaderUtils(context);
        }
        return il;
    }
    // imageloader配置
    private DisplayImageOptions options;

    private void peizhi() {
        File cacheDir = new File(Environment.getExternalStorageDirectory()+ "/zz/img");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(3).diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        // The global loader must be initialized before displayImage or loadImage, which is why
        // this runs in the constructor.
        imageLoader.init(config);

        // imageLoader配置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_broken)
                .showImageForEmptyUri(R.mipmap.icon_broken).showImageOnFail(R.mipmap.icon_broken)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }
    /**
     * 加载网络图片
     */
    public void loadImg(String url, ImageView img) {
        // The icon_broken image shows while loading, for an empty URL and on failure.
        imageLoader.displayImage(url, img, options);
    }

    public void loadImgToSdkard(final String url){
       // Loads without a target view; only completion does anything, and a failed or cancelled
       // load saves nothing.
       imageLoader.loadImage(url,new ImageLoadingListener() {
           @Override
           public void onLoadingStarted(String s, View view) {

           }

           @Override
           public void onLoadingFailed(String s, View view, FailReason failReason) {

           }

           @Override
           public void onLoadingComplete(String s, View view, Bitmap bitmap) {
               Log.i("----","s========"+s);
               File appDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/zz");
               if (!appDir.exists()) {
                   // mkdirs also creates missing parent folders.
                   appDir.mkdirs();
               }
               // The name is the current time in milliseconds, so two saves in the same
               // millisecond get the same file name.
               String imgName=System.currentTimeMillis()+".jpg";
               //保存图片
               File file=new File(appDir,imgName);
               Log.i("-------","下载imgPath="+file.getAbsolutePath());
               ImageFactory.getInstance().storeImage(bitmap,file);
               //通知刷新图库
               Intent intent = new Intent(
                       Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
               Uri uri = Uri.fromFile(file);
               intent.setData(uri);
               // The scan broadcast makes the media index pick up the new file.
               context.sendBroadcast(intent);
           }
           @Override
           public void onLoadingCancelled(String s, View view) {

           }
       });
    }
}
