/*
 * Unpacks every entry of a zip archive into the folder that holds the archive, keeping each
 * entry's relative path.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//解压H5压缩包
public class ZipUtil {

    /**
     * 把zipPath解压到它所在的文件夹（MyH5File）
     */
    public void ZipContraMultiFile(Context context, String zipPath) {
        File dir = new File(zipPath).getParentFile();
        try {
            ZipFile zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created first because an entry for a file may come before its
                // folder's entry, or have no folder entry at all.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                // The entry is copied in 8 KB chunks until read reports the end of the entry.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            }
            zip.close();
        } catch (IOException e) {
            // Any read or write error stops the unpacking and is only logged; files written before
            // it stay in place, and the caller is not told.
            Log.d("ZipUtil", "解压失败:" + e);
        }
    }
}
