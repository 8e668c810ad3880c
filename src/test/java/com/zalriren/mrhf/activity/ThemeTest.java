/*
 * Runs MainActivity and ChangeThemeActivity side by side to check skin changes. The theme page's
 * changeTheme call saves theme_type and broadcasts com.changeTheme with the type, and the running
 * MainActivity recolours its bottom tab bar. Both activities are built in @Before, and the main
 * looper is idled so work posted during their setup has run before any theme change.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.RadioGroup;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

// 换肤：ChangeThemeActivity的页面调用changeTheme，正在运行的MainActivity底部栏随之变色
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ChangeThemeActivity theme;

    @Before
    public void startBoth() {
        Backend.start();
        ArrayList<DaoHangTiao> dht = new ArrayList<>();
        DaoHangTiao c = new DaoHangTiao();
        c.setId("1");
        c.setName("资讯");
        dht.add(c);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("daohangtiao", dht)).setup().get();
        theme = Robolectric.buildActivity(ChangeThemeActivity.class, new Intent(app, ChangeThemeActivity.class)
                .putExtra("url", "theme.html").putExtra("title", "换肤")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeThreeIsSavedBroadcastAndRecoloursTheTabBar() {
        // The broadcast's effect only shows after the main looper is idled, so the idle comes
        // before any view is read.
        theme.changeTheme("3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", SPUtils.getSPUtil(app).getString("theme_type"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.changeTheme".equals(i.getAction()) && "3".equals(i.getStringExtra("type"))));
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_radioGroup);
        // Type 3 gives the bar the theme_bottom_background colour and gives the find button the
        // blue find-tab selector.
        assertEquals(ContextCompat.getColor(app, R.color.theme_bottom_background),
                ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(R.drawable.theme_rb_find_secect_blue,
                shadowOf(main.findViewById(R.id.main_radio_find).getBackground()).getCreatedFromResId());
    }

    @Test
    public void themeZeroChangesNothing() {
        // Type 0 must leave the very same Drawable objects in place, not just equal colours, so
        // nothing is reapplied.
        Drawable bar = main.findViewById(R.id.main_radioGroup).getBackground();
        Drawable find = main.findViewById(R.id.main_radio_find).getBackground();
        theme.changeTheme("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bar, main.findViewById(R.id.main_radioGroup).getBackground());
        assertSame(find, main.findViewById(R.id.main_radio_find).getBackground());
    }
}
