package com.zalriren.mrhf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

// 测试用：启动后端替身（stubserver.StubServer），并让应用经 http.proxyHost/http.proxyPort 访问它
public final class Backend {
    private static StubServer server;

    /**
     * Starts the stand-in once (loopback, a free port) and points the JVM's HTTP proxy at it (again on each
     * call: a test class in another Robolectric sandbox has its own Backend and stand-in).
     */
    public static synchronized StubServer start() {
        if (server == null) {
            try {
                server = new StubServer(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** The running stand-in (started if needed), to read its recorded state. */
    public static StubServer server() {
        return start();
    }

    /** Idles the main looper until cond is true; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(cond.call())) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
