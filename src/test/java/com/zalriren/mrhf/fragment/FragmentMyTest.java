/*
 * Covers the my tab of MainActivity, built through FragmentMainVPTest.start with its token and
 * channels. The user-centre WebView's htmlCallAndroid bridge opens MyCollectActivity with the
 * given URL and title. changeNight stores the night setting and recolours the tab bar and title.
 * The download list groups records by state and includes a countdown row. A delete removes one row
 * with its file and record, and the countdown warns when five minutes remain and calls its
 * listener at the end.
 */
package com.zalriren.mrhf.fragment;

import static com.zalriren.mrhf.fragment.FragmentMainVPTest.idle;
import static com.zalriren.mrhf.fragment.FragmentMainVPTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.MainActivity;
import com.zalriren.mrhf.activity.MyCollectActivity;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.utils.DaojishiClock;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// "我的"页：用户中心网页的桥，夜间模式，下面的下载列表
@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the "my" tab and returns its fragment's view. */
    private View my(MainActivity a) {
        // Idling after the tap lets the fragment tagged my be shown before its view is read.
        a.findViewById(R.id.main_radio_my).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentByTag("my").getView();
    }

    private FragmentMy bridge(View my) {
        return (FragmentMy) shadowOf((WebView) my.findViewById(R.id.fragment_my_wb)).getJavascriptInterface("htmlCallAndroid");
    }

    private void bg(Activity a, int id, int colour) {
        // Compares the view's plain colour background with the colour resource.
        assertEquals(ContextCompat.getColor(app, colour), ((ColorDrawable) a.findViewById(id).getBackground()).getColor());
    }

    @Test
    public void pageOpensMyCollectWithTheUrlAndTitleItGives() {
        MainActivity a = start().get();
        bridge(my(a)).visitDetails("http://h5.app.example/collect.html?token=t1", "我的收藏");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MyCollectActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://h5.app.example/collect.html?token=t1", i.getStringExtra("url"));
        assertEquals("我的收藏", i.getStringExtra("title"));
    }

    @Test
    public void nightOnRecoloursTabBarAndTitleAndOffRestoresTheTheme() {
        // theme_type 1 is stored before start, and with it, turning night off gives the
        // bottom-background and red-title colours checked below.
        SPUtils.getSPUtil(app).putString("theme_type", "1");
        MainActivity a = start().get();
        FragmentMy my = bridge(my(a));
        my.changeNight("open");
        idle();
        // open is stored under night, and both bars take main_title.
        assertEquals("open", SPUtils.getSPUtil(app).getString("night"));
        bg(a, R.id.main_radioGroup, R.color.main_title);
        bg(a, R.id.fragment_main_title, R.color.main_title);
        my.changeNight("close");
        idle();
        bg(a, R.id.main_radioGroup, R.color.theme_bottom_background);
        bg(a, R.id.fragment_main_title, R.color.theme_red_title_background);
    }

    /** Each row's name or group title; the countdown row when shown. */
    private String rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Download rows have tv_downname and group headers have tv_running. A row with neither
            // is reported as 倒计时 when the row is visible and its R.id.time is a DaojishiClock, and
            // as - otherwise.
            TextView t = (TextView) v.findViewById(v.findViewById(R.id.tv_downname) != null ? R.id.tv_downname : R.id.tv_running);
            out.add(t != null ? t.getText().toString()
                    : v.findViewById(R.id.time) instanceof DaojishiClock && v.getVisibility() == View.VISIBLE ? "倒计时" : "-");
        }
        return out.toString();
    }

    @Test
    public void downloadsListedByStateAndADeleteRemovesOnlyItsRow() throws Exception {
        UnloadDao dao = new UnloadDao(app);
        String[] names = {"Run", "Wait1", "Wait2", "Done"}, states = {"1", "2", "2", "3"};
        File[] f = new File[4];
        for (int i = 0; i < 4; i++) {
            f[i] = new File(app.getFilesDir(), names[i] + ".apk");
            assertTrue(f[i].createNewFile());
            // States 1, 2, 2 and 3 put Run under 进行中, Wait1 and Wait2 under 待安装, and Done under
            // 已完成. Only Run is at 50 percent.
            dao.add("a" + i, "0", names[i], i == 0 ? 50 : 100, f[i].getPath(), null, null, "http://api.service.example/a.apk", null, states[i]);
        }
        ListView lv = (ListView) my(start().get()).findViewById(R.id.fragment_my_lv_download);
        // The countdown row sits right after the 待安装 header, so Wait1 is at position 4.
        assertEquals("[进行中（1）, Run, 待安装（2）, 倒计时, Wait1, Wait2, 已完成（1）, Done]", rows(lv));

        // Deleting Wait1 after confirming leaves Wait2's file and record in place, and the header
        // count drops to 1.
        lv.getAdapter().getView(4, null, lv).findViewById(R.id.tv_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.diolag_comfirm).performClick();
        idle();
        assertEquals("[进行中（1）, Run, 待安装（1）, 倒计时, Wait2, 已完成（1）, Done]", rows(lv));
        assertFalse(f[1].exists());
        assertTrue(f[2].exists());
        List<String> left = new ArrayList<>();
        for (DownloadInfo d : dao.findAll()) left.add(d.getFileName());
        assertEquals("[Run, Wait2, Done]", left.toString());

        // 倒计时走过剩5分钟的那一秒: 提醒安装
        DaojishiClock clock = (DaojishiClock) lv.findViewById(R.id.time);
        // 301000 ms is five minutes and one second, so the five-minute mark is crossed during the
        // loop of one-second idles and half-second sleeps.
        clock.setEndTime(System.currentTimeMillis() + 301000);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
        }
        assertEquals("还剩5分钟，请尽快安装待安装的应用", ShadowToast.getTextOfLatestToast());

        // 离开窗口时放开设置的观察者(它和父类的各一个); 再显示照常走, 到点告诉监听者
        ShadowContentResolver cr = shadowOf(app.getContentResolver());
        int n = cr.getContentObservers(Settings.System.CONTENT_URI).size();
        ViewGroup row = (ViewGroup) clock.getParent();
        row.removeView(clock);
        // Two of the observers on Settings.System are released when the clock leaves the window.
        // The clock is added back before the end check.
        assertEquals(n - 2, cr.getContentObservers(Settings.System.CONTENT_URI).size());
        row.addView(clock);
        // A one-element array is used because the anonymous listener can only write through an
        // effectively final reference.
        boolean[] end = {false};
        clock.setClockListener(new DaojishiClock.ClockListener() {
            public void remainFiveMinutes() {
            }

            public void timeEnd() {
                end[0] = true;
            }
        });
        // An end time already in the past must end the countdown at the next tick and show
        // 00:00:00.
        clock.setEndTime(System.currentTimeMillis() - 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(end[0]);
        assertEquals("00:00:00", clock.getText().toString());
    }
}
