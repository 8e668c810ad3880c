/*
 * Returns true only when something exists at the path and it is not a directory.
 */
package com.zalriren.mrhf.utils;

import java.io.File;

public class FileUtils {

    /**
     * @Description：判断文件是否存在，存在返回true，不存在返回false
     * @param path
     * @return
     */
    public static boolean isExists(String path) {
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            return true;
        }
        return false;
    }
}
