// A plain stand-in of the share-and-sign-in service (no server here): signing in reports
// completion at once with an empty user record.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    // 授权: action 1
    public void authorize() {
        complete(1);
    }

    // 获取用户资料: action 8
    public void showUser(String account) {
        complete(8);
    }

    public int getId() {
        return name.hashCode();
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    private void complete(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, new HashMap<String, Object>());
            }
        });
    }
}
