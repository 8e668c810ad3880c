/*
 * Decodes an image file at a reduced size and writes a bitmap to a file as JPEG, both through the
 * single shared instance from getInstance.
 */
package com.zalriren.mrhf.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//图片缩小与保存
public class ImageFactory {

    private static final ImageFactory instance = new ImageFactory();

    public static ImageFactory getInstance() {
        return instance;
    }

    //按比例缩小到约 w x h 解码
    public Bitmap ratio(String path, float w, float h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the larger of the two shrink ratios, truncated: a 4000x3000 file with
        // w=800 and h=800 gives max(5, 3.75) = 5, while a file smaller than the target gives 0,
        // which is raised to 1 so it decodes at full size.
        int be = (int) Math.max(options.outWidth / w, options.outHeight / h);
        options.inSampleSize = be < 1 ? 1 : be;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //存为JPEG
    public void storeImage(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // On an IOException the trace is printed and the method returns normally, so the
            // caller cannot tell whether the file was written.
            e.printStackTrace();
        }
    }
}
