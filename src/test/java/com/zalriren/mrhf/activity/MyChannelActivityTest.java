/*
 * Tests MyChannelActivity, the more-channels screen, which is built from two DaoHangTiao channels
 * passed as the channel extra. Tapping a grid cell starts MainActivity with that channel's id. A
 * MainActivity built with the same list then switches its pager when that intent arrives through
 * onNewIntent. The three recommend buttons react to rows in UnloadDao and IdDao and to packages
 * installed in the shadow package manager.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.dao.IdDao;
import com.zalriren.mrhf.dao.UnloadDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

// 查看更多：频道网格、点频道回到MainActivity、三个推荐应用按钮
@RunWith(RobolectricTestRunner.class)
public class MyChannelActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArrayList<DaoHangTiao> list = new ArrayList<>();
    private MyChannelActivity activity;

    @Before
    public void start() {
        Backend.start();
        // Channel ids 7 and 8 sit at grid positions 0 and 1, so tapping position 1 must send 8.
        for (String[] c : new String[][]{{"7", "资讯"}, {"8", "壁纸"}}) {
            DaoHangTiao d = new DaoHangTiao();
            d.setId(c[0]);
            d.setName(c[1]);
            list.add(d);
        }
        activity = Robolectric.buildActivity(MyChannelActivity.class,
                new Intent(app, MyChannelActivity.class).putExtra("channel", list)).setup().get();
    }

    @Test
    public void gridShowsChannelsAndTapSendsChannelIdToMain() {
        GridView gv = (GridView) activity.findViewById(R.id.mychannel_gv);
        assertEquals(2, gv.getAdapter().getCount());
        assertEquals("壁纸", ((TextView) gv.getAdapter().getView(1, null, gv)).getText().toString());
        // performItemClick with a null view still passes position 1 to the grid's item listener.
        gv.performItemClick(null, 1, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("8", sent.getStringExtra("channel_id"));
        // 单实例的MainActivity在onNewIntent里切到该频道
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("daohangtiao", list)).setup();
        // The main looper is drained after setup so MainActivity's posted work has run before the
        // new intent is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        main.newIntent(sent);
        // Channel 8 is the second entry of the list, so the pager moves to page 1.
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.fragment_main_vp)).getCurrentItem());
    }

    @Test
    public void recommendButtonsActOnDownloadState() {
        UnloadDao dao = new UnloadDao(app);
        // Rows 1 to 3 feed the three buttons. The first has 10 as its fourth argument and the
        // others 100, which leads to a downloading toast for the first and to install or open for
        // the others.
        dao.add("1", "f", "火影秘术", 10, "/sdcard/a.apk", "", "", "", "", "1");
        dao.add("2", "f", "女仆来了", 100, "/sdcard/b.apk", "", "", "", "", "2");
        dao.add("3", "f", "朵朵之旅", 100, "/sdcard/c.apk", "", "", "", "", "3");
        // The third app is also mapped to com.duoduo in IdDao and installed with a launcher
        // activity, so its button opens the app rather than the apk.
        new IdDao(app).add("com.duoduo", "朵朵之旅");
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.duoduo";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName launcher = new ComponentName("com.duoduo", "com.duoduo.Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, f);

        // While downloading, the button only shows a toast and starts nothing.
        activity.findViewById(R.id.myChannel_recommend1).performClick();
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A finished download that is not installed starts ACTION_VIEW on the apk file with the
        // package-archive MIME type.
        activity.findViewById(R.id.myChannel_recommend2).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/b.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // An installed app gets a toast, and its launcher component is started.
        activity.findViewById(R.id.myChannel_recommend3).performClick();
        assertEquals("已安装,正在打开", ShadowToast.getTextOfLatestToast());
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
