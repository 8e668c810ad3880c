/*
 * Asks the system for a set of runtime permissions for a calling activity and reports back through
 * the result code: 0 when every permission is already held or granted, 1 otherwise. The caller
 * starts it with startActivityForResult, onCreate either finishes at once or shows the system
 * request, and onRequestPermissionsResult turns the grants into the result.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.zalriren.mrhf.utils.PermissionsChecker;

//申请权限的页面: 结果 0 全部授予, 1 被拒绝
public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        // The varargs arrive as a String[] and are stored as an array extra, which onCreate reads
        // back under the same key.
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // When nothing is lacking, no dialog is shown and the caller gets 0 straight away.
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            setResult(0);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 空的结果表示申请被打断, 按拒绝处理
        int result = grantResults.length > 0 ? 0 : 1;
        // A single non-granted entry forces 1, e.g. {GRANTED, DENIED} gives 1 and {GRANTED} gives
        // 0.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = 1;
            }
        }
        setResult(result);
        finish();
    }
}
