package com.zalriren.mrhf.utils;

public class StrUtil {

    //null或""
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
