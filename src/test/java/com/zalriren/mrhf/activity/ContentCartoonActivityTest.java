/*
 * Checks ContentCartoonActivity, the comic chapter reader, the same way as the article screen. Its
 * counts come from the Backend test server for chapter ids, comments are posted with type chapter,
 * and its bridge methods route pages, share, report and take the page address. The @Before step
 * registers TOKEN and saves it in SPUtils before open builds each activity, because seeded likes
 * are keyed by that token.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// 漫画阅读页：chapter/show 的计数、点赞、发评论（type chapter）、跳转、分享、举报、加载动画
@RunWith(RobolectricTestRunner.class)
public class ContentCartoonActivityTest {
    static final String TOKEN = "tk-cartoon";
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentCartoonActivity a;

    @Before
    public void start() {
        Backend.start().tokens.put("u-cartoon", TOKEN);
        SPUtils.getSPUtil(app).putString("token", TOKEN);
    }

    private void open(String url) {
        a = Robolectric.buildActivity(ContentCartoonActivity.class,
                new Intent(app, ContentCartoonActivity.class).putExtra("url", url)).setup().get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void countsLikeOnceAndCommentOfTypeChapter() throws Exception {
        // One earlier comment and a like by this token stored under chapter_601 make both counts 1
        // and the like button start selected.
        Backend.server().comments.add("chapter/601: 旧评论");
        Backend.server().zans.add(TOKEN + " chapter_601");
        open("read.html?chapter_id=601&comic_id=3");
        Backend.waitFor("counts", () -> "1".equals(text(R.id.contentcartoon_tv_comment_word_num)));
        assertEquals("1", text(R.id.contentcartoon_tv_dianzan_num));
        assertTrue(v(R.id.contentcartoon_radio_dianzhan).isSelected()); // 服务器记着已赞
        // The server already holds this user's like, so tapping the button leaves the count at 1.
        v(R.id.contentcartoon_radio_dianzhan).performClick();
        assertEquals("1", text(R.id.contentcartoon_tv_dianzan_num));
        // The comment input opens the shared send bar with content_ ids, and its send button stays
        // off while the text is empty.
        v(R.id.contentcartoon_et_comment).performClick();
        assertFalse(v(R.id.content_btn_send_comment).isClickable());
        ((TextView) v(R.id.content_et_send_comment)).setText("好看");
        v(R.id.content_btn_send_comment).performClick();
        Backend.waitFor("count", () -> "2".equals(text(R.id.contentcartoon_tv_comment_word_num)));
        // Records use the chapter prefix, so 601 with 好看 becomes chapter/601: 好看.
        assertTrue(Backend.server().comments.contains("chapter/601: 好看"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentIconAndVisitDetailsOpenTheirScreens() {
        open("read.html?chapter_id=602");
        v(R.id.contentcartoon_radio_comment).performClick();
        assertEquals("javascript:openComment()",
                shadowOf((WebView) v(R.id.activity_contentcartoon_cartoon_wb)).getLastLoadedUrl());
        // For comment.html the chapter_id becomes docid and the type is chapter. A read.html link
        // opens another reader with its url kept as is.
        a.visitDetails("comment.html?chapter_id=602");
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("602", list.getStringExtra("docid"));
        assertEquals("chapter", list.getStringExtra("type"));
        a.visitDetails("read.html?chapter_id=603");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentCartoonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("read.html?chapter_id=603", next.getStringExtra("url"));
    }

    @Test
    public void shareReportGifAndGiveUrl() {
        open("read.html?chapter_id=604");
        // As on the article screen, the shared text drops the token parameter and ends at
        // chapter_id=604.
        a.showShare("第一话", "http://img", "描述", "http://h5.comics.example/read.html?chapter_id=604&token=tk");
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("第一话", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("read.html?chapter_id=604"));
        v(R.id.contentcartoon_cartoon_img_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_more_jubao).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        WebView web = (WebView) v(R.id.activity_contentcartoon_cartoon_wb);
        // The gif is checked only after giveUrl and an idle, so the hide posted by onPageFinished
        // has already run.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        v(R.id.contentcartoon_btn_go).performClick(); // 网页还没回传地址：什么也不开
        assertNull(shadowOf(a).getNextStartedActivity());
        a.giveUrl("http://h5.comics.example/read.html?chapter_id=604", "第一话");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, v(R.id.contentcartoon_cartoon_ll_gif).getVisibility());
        assertEquals("第一话", text(R.id.contentcartoon_cartoon_tv_title));
        // Once giveUrl has given an address, go opens it as the intent data.
        v(R.id.contentcartoon_btn_go).performClick();
        assertEquals("http://h5.comics.example/read.html?chapter_id=604", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
