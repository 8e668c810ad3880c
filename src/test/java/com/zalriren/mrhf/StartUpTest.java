/*
 * Robolectric tests of the startup and main screens against StubServer, which Backend.start makes
 * the HTTP proxy. They cover the splash fetching a token and channels, falling back to a saved
 * channel list or closing on network failure, the one-time H5 package download, click and exit
 * statistics reaching the server, and tab switching with the double back press exit. Tests share
 * the server's recorded maps and the app's preferences, so each test sets the state it needs, and
 * the After method turns channel serving back on.
 */
package com.zalriren.mrhf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zalriren.mrhf.activity.ContentActivity;
import com.zalriren.mrhf.activity.KaiPingActivity;
import com.zalriren.mrhf.activity.MainActivity;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.fragment.FragmentMainVP;
import com.zalriren.mrhf.service.ExitService;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Runs for each test instance; Backend.start also resets the proxy properties, undoing a test
     * that pointed them elsewhere.
     */
    private final StubServer server = Backend.start();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SPUtils sp = SPUtils.getSPUtil(app);

    @After
    public void serveAgain() {
        // Without this, a test that refused channels would leave channel requests refused for
        // later tests.
        server.refuseChannels = false;
    }

    // 启动页，等它的计时结束后启动的下一个界面
    static Intent splash() throws Exception {
        final KaiPingActivity kp = Robolectric.setupActivity(KaiPingActivity.class);
        // The main looper is idled so the splash's delayed work runs until it starts an activity.
        Backend.waitFor("the splash to open MainActivity", () -> shadowOf(kp).peekNextStartedActivity() != null);
        // get removes the intent from the shadow's queue.
        return shadowOf(kp).getNextStartedActivity();
    }

    private MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity main() {
        // Builds an intent carrying a one-channel list with id 105, so MainActivity can start
        // without running the splash.
        List<DaoHangTiao> list = new ArrayList<>();
        DaoHangTiao d = new DaoHangTiao();
        d.setId("105");
        d.setName("笑话");
        list.add(d);
        return main(new Intent().putExtra("daohangtiao", (java.io.Serializable) list));
    }

    /**
     * Waits until StubServer has recorded a request of the given kind whose key has the given
     * value and whose imei field equals the given id.
     */
    private void waitForRecord(final String kind, final String key, final String value, final String imei) throws Exception {
        Backend.waitFor(kind + " " + key + "=" + value, () -> {
            for (Map<String, String> r : server.records(kind)) {
                if (value.equals(r.get(key)) && imei.equals(r.get("imei"))) return true;
            }
            return false;
        });
    }

    @Test
    public void firstStartFetchesTokenAndChannelsThenOpensOneTabPerChannel() throws Exception {
        Intent next = splash();
        String token = sp.getString("token");
        // The saved token must be the one the server issued for the saved uuid.
        assertEquals(token, server.tokens.get(sp.getString("uuid")));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = main(next);
        Backend.waitFor("the pages", () -> main.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments().size() > 0);
        TabLayout tabs = main.findViewById(R.id.fragment_main_tab);
        // Tab i is expected to link to channel 101+i: the fifth tab, 笑话, uses
        // joke_list.html?channel=105.
        String[] names = {"资讯", "壁纸", "音乐", "视频", "笑话", "漫画"};
        String[] pages = {"article", "wallpaper", "music", "video", "joke", "comic"};
        assertEquals(names.length, tabs.getTabCount());
        List<String> urls = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentMainVP) urls.add(f.getArguments().getString("url"));
        }
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
            // startsWith allows further query parameters after the channel; the token is checked
            // separately with contains.
            assertTrue(urls.get(i), urls.get(i).startsWith("http://h5.app.example/" + pages[i] + "_list.html?channel=" + (101 + i)));
            assertTrue(urls.get(i).contains("&token=" + token));
        }
    }

    @Test
    public void refusedChannelListUsesTheSavedOneAndWithoutItTheSplashSaysSoAndCloses() throws Exception {
        // The saved token is one the server recognises, so the failure comes only from the refused
        // channel list.
        server.tokens.put("earlier-user", "tk-earlier");
        sp.putString("token", "tk-earlier");
        server.refuseChannels = true;
        KaiPingActivity kp = Robolectric.setupActivity(KaiPingActivity.class);
        // A fixed 4 s of idling, rather than waiting on a condition, lets the test check that
        // nothing was started over the whole period.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(kp).getNextStartedActivity());
        // With no saved channel list, the splash shows the message and finishes.
        assertTrue(kp.isFinishing());
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // A saved channel list in DHTJSON lets the splash go on to MainActivity while the server
        // still refuses channels, and the intent carries that one saved channel.
        sp.putString("DHTJSON", "{\"data\":{\"channel_list\":[{\"channel_id\":\"105\",\"channel_name\":\"笑话\"}]}}");
        List<DaoHangTiao> list = (List<DaoHangTiao>) splash().getSerializableExtra("daohangtiao");
        assertEquals(1, list.size());
        assertEquals("笑话", list.get(0).getName());
    }

    // 启动页提示网络失败并关闭，没有打开别的界面
    private void splashCloses() throws Exception {
        KaiPingActivity kp = Robolectric.setupActivity(KaiPingActivity.class);
        Backend.waitFor("the splash to close", kp::isFinishing);
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(kp).getNextStartedActivity());
    }

    @Test
    public void splashClosesWithAMessageWhenTokenOrChannelsCannotBeHad() throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0); // 回答里没有要的字段
        other.createContext("/", ex -> {
            // A content length of 2 matches the two bytes of {}.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        other.start();
        // Only the port changes; the proxy host stays localhost from Backend.start.
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        try {
            splashCloses(); // 没有 login_token
            sp.putString("token", "tk-any");
            splashCloses(); // 没有 channel_list，也没有存着的
            other.stop(0);
            // An empty token makes the splash fetch one again, which now cannot connect.
            sp.putString("token", "");
            splashCloses(); // 连不上：拿不到 token
        } finally {
            // Points the proxy back at StubServer for later tests, even when an assertion failed.
            Backend.start();
        }
    }

    @Test
    public void h5PackageIsDownloadedOnceAndUnpacked() throws Exception {
        // The first MainActivity start downloads project.zip and unpacks it into files/project.
        main();
        File page = new File(app.getFilesDir(), "project/user_center.html");
        // Waits for both a non-empty unpacked page and the isDownH5 flag, so the second start sees
        // the flag already set.
        Backend.waitFor("the unpacked H5 files", () -> page.length() > 0 && sp.getBoolean("isDownH5", false));
        int downloads = server.count("project.zip");
        main();
        // A short fixed wait and an idle give a second download time to show up in the count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(downloads, server.count("project.zip"));
    }

    @Test
    public void tabSwitchContentButtonAndExitReachTheServer() throws Exception {
        // The saved uuid is what reaches the server in the imei field.
        sp.putString("uuid", "stats-user");
        // The find tab click is expected to be recorded with button id 34.
        main().findViewById(R.id.main_radio_find).performClick();
        waitForRecord("click", "buttonid", "34", "stats-user");

        Intent page = new Intent().putExtra("url", "details.html?doc_id=7").putExtra("title", "第七篇");
        // The back button of ContentActivity is expected to report button id 11.
        Robolectric.buildActivity(ContentActivity.class, page).setup().get().findViewById(R.id.cotent_img_back).performClick();
        waitForRecord("click", "buttonid", "11", "stats-user");

        // Creating ExitService alone is expected to send a user update with appid 1, the same
        // value as HomeUrl.APP_ID.
        Robolectric.buildService(ExitService.class).create();
        waitForRecord("user_update", "appid", "1", "stats-user");
    }

    @Test
    @SuppressWarnings("removal") // MainActivity ends the process with System.exit(0): a SecurityManager stops it here
    public void tabBarShowsOneFragmentPerSwitchAndTwoBacksWithin2sExit() throws Exception {
        MainActivity main = main();
        FragmentManager fm = main.getSupportFragmentManager();
        int[] radios = {R.id.main_radio_find, R.id.main_radio_my, R.id.main_radio_main};
        String[] tags = {"find", "my", "main"};
        // After each click, exactly the fragment with the matching tag must be visible and the
        // other two hidden.
        for (int i = 0; i < radios.length; i++) {
            main.findViewById(radios[i]).performClick();
            // Idling runs the fragment transaction started by the click before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            for (String tag : tags) {
                assertEquals(tag + " after " + tags[i], tag.equals(tags[i]), !fm.findFragmentByTag(tag).isHidden());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast: the activity keeps running and no service is
        // started.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedService());

        SecurityManager before = System.getSecurityManager();
        // Permits everything except exit, turning System.exit into a SecurityException so the JVM
        // running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Pressed straight after the first one, well inside the 2 s window the test name
            // refers to.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back press did not exit");
        } catch (SecurityException e) {
            // The message carries the exit status, which must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the previous manager so later code runs without the exit check.
            System.setSecurityManager(before);
        }
        // Before exiting, the activity has finished and has started ExitService.
        assertTrue(main.isFinishing());
        assertEquals(ExitService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }
}
