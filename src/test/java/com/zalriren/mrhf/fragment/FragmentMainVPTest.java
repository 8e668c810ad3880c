/*
 * Checks the channel pages of MainActivity. Each channel handed in the daohangtiao extra gets a
 * pager page whose WebView loads that channel's list URL with the stored token. The page's
 * htmlCallAndroid bridge opens ContentActivity for result, and a RESULT_OK reloads only the shown
 * page, also after the channel fragment's view has been detached and reattached. Tab taps, a
 * channel_id intent and the page-finish broadcast are covered too, and FragmentMyTest reuses start
 * and idle.
 */
package com.zalriren.mrhf.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.ContentActivity;
import com.zalriren.mrhf.activity.MainActivity;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

// 频道页：FragmentMain为每个频道建一个FragmentMainVP
@RunWith(RobolectricTestRunner.class)
public class FragmentMainVPTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity with the channels 101 资讯 and 104 视频, as KaiPingActivity starts it. */
    public static ActivityController<MainActivity> start() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The token goes into SPUtils before the activity is built, so page URLs carry token=t1.
        SPUtils.getSPUtil(app).putString("token", "t1");
        ArrayList<DaoHangTiao> dht = new ArrayList<>();
        // Each entry is split after three characters, so 101资讯 gives id 101 and name 资讯.
        for (String s : new String[]{"101资讯", "104视频"}) {
            DaoHangTiao c = new DaoHangTiao();
            c.setId(s.substring(0, 3));
            c.setName(s.substring(3));
            dht.add(c);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("daohangtiao", dht)).setup();
        // Idling runs the main-looper work queued during setup, so the pages exist when callers
        // look.
        idle();
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager vp(Activity a) {
        return (ViewPager) a.findViewById(R.id.fragment_main_vp);
    }

    private static ShadowWebView page(Activity a, int i) {
        // Takes the fragment for position i from the pager adapter and returns the shadow of its
        // WebView.
        return shadowOf((WebView) ((FragmentPagerAdapter) vp(a).getAdapter()).getItem(i).getView()
                .findViewById(R.id.fragment_main_vp_wb));
    }

    @Test
    public void eachChannelPageLoadsItsChannelUrl() {
        MainActivity a = start().get();
        // startsWith is used because more query parameters follow the final &. Channel 101 uses
        // article_list with type 2, and channel 104 uses video_list with type 4.
        assertTrue(page(a, 0).getLastLoadedUrl().startsWith("http://h5.app.example/article_list.html?channel=101&type=2&token=t1&"));
        assertTrue(page(a, 1).getLastLoadedUrl().startsWith("http://h5.app.example/video_list.html?channel=104&type=4&token=t1&"));
    }

    @Test
    public void listItemOpensContentAndItsResultReloadsTheCurrentPage() {
        MainActivity a = start().get();
        // Page 1 is made current before its bridge is called, so the reload targets it.
        vp(a).setCurrentItem(1);
        ((FragmentMainVP) page(a, 1).getJavascriptInterface("htmlCallAndroid")).visitDetails("details4.html?id=7");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ContentActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("details4.html?id=7", r.intent.getStringExtra("url"));
        // Request code 20. Feeding back RESULT_OK must reload page 1 once and leave page 0 alone.
        assertEquals(20, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, page(a, 1).getReloadInvocations());
        assertEquals(0, page(a, 0).getReloadInvocations());
    }

    @Test
    public void afterTheChannelViewIsRecreatedAResultReloadsTheShownPage() {
        MainActivity a = start().get();
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching and reattaching the fragment tagged main recreates its view.
        fm.beginTransaction().detach(fm.findFragmentByTag("main")).commitNow();
        fm.beginTransaction().attach(fm.findFragmentByTag("main")).commitNow();
        idle();
        vp(a).setCurrentItem(1);
        WebView shown = null;
        // The shown WebView is searched among the pager's child views by its video_list URL, which
        // is channel 104's page.
        for (int i = 0; i < vp(a).getChildCount(); i++) {
            WebView w = (WebView) vp(a).getChildAt(i).findViewById(R.id.fragment_main_vp_wb);
            if (shadowOf(w).getLastLoadedUrl().contains("video_list")) shown = w;
        }
        assertNotNull(shown);
        ((FragmentMainVP) shadowOf(shown).getJavascriptInterface("htmlCallAndroid")).visitDetails("details4.html?id=7");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, shadowOf(shown).getReloadInvocations());
    }

    @Test
    public void tabTapSelectsItsPageAndSendsTheStats() throws Exception {
        MainActivity a = start().get();
        Backend.server().records.clear();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.fragment_main_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(1, vp(a).getCurrentItem());
        // The click record reaches the server asynchronously, so the test polls for kind click
        // with buttonid 21.
        Backend.waitFor("视频's click record", () -> Backend.server().records.stream()
                .anyMatch(r -> "click".equals(r.get("kind")) && "21".equals(r.get("buttonid"))));
    }

    @Test
    public void channelIdHandedToMainActivitySelectsThatChannel() {
        ActivityController<MainActivity> c = start();
        // A new intent with channel_id 104 moves the pager to position 1 and selects its tab.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("channel_id", "104"));
        idle();
        assertEquals(1, vp(c.get()).getCurrentItem());
        assertTrue(((TabLayout) c.get().findViewById(R.id.fragment_main_tab)).getTabAt(1).isSelected());
    }

    @Test
    public void pageFinishBroadcastClosesDialogAndMusicOnThePages() {
        MainActivity a = start().get();
        for (String js : new String[]{"closeDialog", "closeMusic"}) {
            // The boolean extra names the JavaScript function that each page then loads as
            // javascript:name().
            app.sendBroadcast(new Intent("com.zz.fragment.pagefinish").putExtra(js, true));
            idle();
            assertEquals("javascript:" + js + "()", page(a, 0).getLastLoadedUrl());
            assertEquals("javascript:" + js + "()", page(a, 1).getLastLoadedUrl());
        }
    }
}
