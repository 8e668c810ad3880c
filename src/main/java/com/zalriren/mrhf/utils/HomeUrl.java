/*
 * Holds the application id as a fixed string constant.
 */
package com.zalriren.mrhf.utils;

public class HomeUrl {
    // 应用id，与assets/AppID.xml中的一致
    public static final String APP_ID = "1";
}
