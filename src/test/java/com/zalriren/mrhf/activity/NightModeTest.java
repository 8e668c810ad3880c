/*
 * Builds each of six screens with night saved as open and checks that its title bar is painted
 * with the main_title colour. The preferences are written before any activity is built, because
 * each screen has already applied them by the time setup returns.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// 夜间模式："night" = "open" 时各页的标题栏用夜间颜色
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every screen gets the same url, docid and type extras so that screens needing them can
     * start. The class name labels a failing assert.
     */
    private void assertNight(Class<? extends Activity> c, String url, int titleBar) {
        Activity a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("url", url)
                .putExtra("docid", "1").putExtra("type", "doc")).setup().get();
        assertEquals(c.getSimpleName(), ContextCompat.getColor(app, R.color.main_title),
                ((ColorDrawable) a.findViewById(titleBar).getBackground()).getColor());
    }

    @Test
    public void eachScreenTakesTheNightColours() {
        SPUtils.getSPUtil(app).putString("night", "open");
        // theme_type 1 is saved alongside, and the title bars must still take the night colour.
        SPUtils.getSPUtil(app).putString("theme_type", "1");
        assertNight(ContentActivity.class, "details1.html?doc_id=901", R.id.content_rl_title);
        assertNight(ContentCartoonActivity.class, "read.html?chapter_id=902", R.id.contentcartoon_cartoon_rl_title);
        assertNight(CommentListActivity.class, "comment.html?doc_id=1", R.id.commentlist_rl_title);
        assertNight(CommentContentActivity.class, "reply.html?comment_id=1", R.id.commentcontent_rl_title);
        assertNight(ChangeThemeActivity.class, "theme.html", R.id.changetheme_rl_title);
        assertNight(MyCollectActivity.class, "http://app.example/collect.html", R.id.mycollect_rl_title);
    }
}
