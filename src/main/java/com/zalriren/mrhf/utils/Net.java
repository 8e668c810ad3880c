/*
 * Reports analytics events through MobclickAgent and maps the active network connection to a small
 * integer code.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;

public class Net {

    /**
     * 友盟统计事件，n为事件编号
     */
    public static void sendUM(Context context, String event, int n) {
        MobclickAgent.onEvent(context, event);
    }

    /**
     * 网络类型：0 无网络，1 wifi(及其它非移动网络)，2 2G/3G，3 4G
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any mobile subtype other than LTE, including unknown ones, gives 2; every connected
        // non-mobile type, such as wifi or ethernet, gives 1.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? 3 : 2;
        }
        return 1;
    }
}
