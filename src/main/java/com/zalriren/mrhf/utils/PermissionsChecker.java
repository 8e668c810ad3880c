/*
 * Checks whether runtime permissions are granted, using the application context so the checker
 * does not hold on to an activity.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

//检查权限
public class PermissionsChecker {

    private Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    //缺少任一权限时为true
    public boolean lacksPermissions(String... permissions) {
        // Returns at the first permission that is not granted; with no arguments the loop never
        // runs and the result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
