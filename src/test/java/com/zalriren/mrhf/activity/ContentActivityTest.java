/*
 * Exercises ContentActivity, the article detail screen, through its views, its web bridge methods
 * (visitDetails, showShare, giveUrl, downImg) and the Backend test server. The @Before step
 * registers TOKEN with the server and saves it in SPUtils. Each test then builds a fresh activity
 * with open, so likes and favourites seeded on Backend.server() can be keyed by that token and a
 * doc id. Results that arrive from background work are awaited with Backend.waitFor. Work posted
 * to the main thread is flushed by idling the main Looper.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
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

import java.io.File;

// 内容详情页：服务器的计数、点赞收藏、发评论、跳转、分享、举报、加载动画、历史、视频全屏、存图
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
    /**
     * Prefix of this user's seeded like and favourite records, which lets the server tell them
     * apart from other users' entries.
     */
    static final String TOKEN = "tk-content";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by open in every test; the view helpers below always read from the latest one.
     */
    private ContentActivity a;

    @Before
    public void start() {
        Backend.start().tokens.put("u-content", TOKEN);
        SPUtils.getSPUtil(app).putString("token", TOKEN);
    }

    private void open(String url) {
        a = Robolectric.buildActivity(ContentActivity.class, new Intent(app, ContentActivity.class)
                .putExtra("url", url).putExtra("title", "标题")).setup().get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String lastUrl(int id) {
        return shadowOf((WebView) v(id)).getLastLoadedUrl();
    }

    @Test
    public void countsFromServerAndLikeAndCollectSetOnce() throws Exception {
        // Seeds one like by another user, one existing comment and a favourite by this token. The
        // counts therefore start at 1 and the collect button starts selected.
        Backend.server().zans.add("other doc_501");
        Backend.server().comments.add("doc/501: 旧评论");
        Backend.server().favs.add(TOKEN + " doc_501");
        open("details1.html?doc_id=501&t=1");
        // Counts load asynchronously from the server, so the test waits until the comment count
        // reads 1 before checking the others.
        Backend.waitFor("counts", () -> "1".equals(text(R.id.content_tv_comment_word_num)));
        assertEquals("1", text(R.id.content_tv_dianzan_num));
        assertTrue(v(R.id.content_radio_collect).isSelected()); // 服务器记着已收藏
        // The first tap hands the like to the page via javascript:appLike(). After the second tap
        // the count reads 2 (the seeded like plus this user's) and the button stays selected and
        // unclickable, so further taps cannot add more.
        v(R.id.content_radio_dianzhan).performClick();
        assertEquals("javascript:appLike()", lastUrl(R.id.activity_content_wb));
        v(R.id.content_radio_dianzhan).performClick();
        assertEquals("2", text(R.id.content_tv_dianzan_num));
        assertTrue(v(R.id.content_radio_dianzhan).isSelected());
        assertFalse(v(R.id.content_radio_dianzhan).isClickable());
    }

    @Test
    public void collectClickCallsPageOnce() {
        open("details1.html?doc_id=502");
        v(R.id.content_radio_collect).performClick();
        assertEquals("javascript:appFav()", lastUrl(R.id.activity_content_wb));
        assertTrue(v(R.id.content_radio_collect).isSelected());
        assertFalse(v(R.id.content_radio_collect).isClickable());
    }

    @Test
    public void sendingACommentRaisesCountAndShowsServerMessage() throws Exception {
        Backend.server().comments.add("doc/503: 旧评论");
        open("details1.html?doc_id=503");
        Backend.waitFor("counts", () -> "1".equals(text(R.id.content_tv_comment_word_num)));
        // The send button is enabled only while the input holds text. It is disabled again right
        // after sending, before the server answers, so a second tap cannot post twice.
        v(R.id.content_et_comment).performClick();
        assertFalse(v(R.id.content_btn_send_comment).isClickable()); // 空的评论框：发送键关着
        ((TextView) v(R.id.content_et_send_comment)).setText("好文");
        assertTrue(v(R.id.content_btn_send_comment).isClickable());
        v(R.id.content_btn_send_comment).performClick();
        assertFalse(v(R.id.content_btn_send_comment).isClickable());
        // The seeded comment plus the new one give a count of 2.
        Backend.waitFor("count", () -> "2".equals(text(R.id.content_tv_comment_word_num)));
        assertTrue(Backend.server().comments.contains("doc/503: 好文"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentIconAndVisitDetailsOpenTheirScreens() {
        open("details1.html?doc_id=504");
        // The comment icon does not open a screen itself; it asks the page to run openComment().
        v(R.id.content_radio_comment).performClick();
        assertEquals("javascript:openComment()", lastUrl(R.id.activity_content_wb));
        // visitDetails routes by page name. comment.html opens CommentListActivity with the doc_id
        // as docid and type doc, while catalog.html opens the comic reader with the url passed on
        // unchanged.
        a.visitDetails("comment.html?doc_id=504");
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("504", list.getStringExtra("docid"));
        assertEquals("doc", list.getStringExtra("type"));
        a.visitDetails("catalog.html?chapter_id=9");
        Intent comic = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentCartoonActivity.class.getName(), comic.getComponent().getClassName());
        assertEquals("catalog.html?chapter_id=9", comic.getStringExtra("url"));
    }

    @Test
    public void videoChapterLoadsInVideoViewAndFullscreenHidesAndShowsBars() {
        open("details4.html?doc_id=505");
        // Video chapters load in the separate webView, resolved against the h5 host with
        // JavaScript enabled. Idling lets the posted load run.
        a.visitDetails("video-chapter.html?id=2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://h5.app.example/video-chapter.html?id=2", lastUrl(R.id.webView));
        assertTrue(((WebView) v(R.id.webView)).getSettings().getJavaScriptEnabled());
        // Simulating the chrome client entering fullscreen must hide both the title bar and the
        // bottom bar.
        shadowOf((WebView) v(R.id.webView)).getWebChromeClient().onShowCustomView(new View(a), () -> { });
        assertEquals(View.GONE, v(R.id.content_rl_title).getVisibility());
        assertEquals(View.GONE, v(R.id.content_ll_bottom).getVisibility());
        a.onBackPressed(); // 全屏时返回键退出全屏，不关页面
        assertEquals(View.VISIBLE, v(R.id.content_rl_title).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.content_ll_bottom).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void shareCutsTokenAndReportOpensFeedback() {
        open("details1.html?doc_id=506");
        // showShare wraps the send intent in a chooser. The shared text ends with the url minus
        // its token parameter, e.g. d.html?doc_id=506&token=tk becomes d.html?doc_id=506.
        a.showShare("好标题", "http://img", "描述", "http://h5.app.example/d.html?doc_id=506&token=tk");
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://h5.app.example/d.html?doc_id=506"));
        // The more button opens a popup whose report entry starts an ACTION_SENDTO intent.
        v(R.id.cotent_img_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_more_jubao).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void gifHidesOnPageFinishedAndGiveUrlRecordsHistory() {
        // History is reset to empty so the appended entry can be compared exactly.
        SPUtils.getSPUtil(app).putString("history", "");
        open("details2.html?doc_id=507");
        WebView web = (WebView) v(R.id.activity_content_wb);
        // Calling onPageFinished directly hides the loading gif once the main looper has run.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, v(R.id.content_ll_gif).getVisibility());
        // giveUrl shows the full title and url, but history appends the title cut to six
        // characters after a comma. Starting from empty, 一二三四五六七八 becomes ,一二三四五六.
        a.giveUrl("http://h5.app.example/details2.html?doc_id=507", "一二三四五六七八");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(",一二三四五六", SPUtils.getSPUtil(app).getString("history"));
        assertEquals("一二三四五六七八", text(R.id.cotent_tv_title));
        assertEquals("http://h5.app.example/details2.html?doc_id=507", text(R.id.content_et_url));
    }

    @Test
    public void goOpensTheGivenAddressInTheBrowserAndBeforeItDoesNothing() {
        open("details1.html?doc_id=509");
        v(R.id.content_btn_go).performClick(); // 网页还没回传地址
        assertNull(shadowOf(a).getNextStartedActivity());
        // Only after giveUrl has supplied an address does the go button start an intent, with that
        // address as its data.
        a.giveUrl("http://h5.app.example/details1.html?doc_id=509", "九");
        v(R.id.content_btn_go).performClick();
        assertEquals("http://h5.app.example/details1.html?doc_id=509", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgedViewsKeepOwnPagesAndHandOtherLinksToTheBrowser() {
        open("details4.html?doc_id=510");
        // Both web views follow the same rule. A link to another host returns true and starts an
        // ACTION_VIEW browser intent, while an h5.app.example link starts nothing.
        for (int id : new int[]{R.id.activity_content_wb, R.id.webView}) {
            WebView web = (WebView) v(id);
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/ad.html"));
            Intent browser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://other.example/ad.html", browser.getDataString());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.app.example/details4.html?doc_id=511");
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // In-host links are loaded by the view itself, so webView ends on the in-host url from the
        // loop.
        assertEquals("http://h5.app.example/details4.html?doc_id=511", lastUrl(R.id.webView));
    }

    @Test
    public void downImgSavesThePictureUnderDcimZz() throws Exception {
        open("details3.html?doc_id=508");
        // downImg saves in the background. The test only waits for some file to appear under
        // DCIM/zz in external storage.
        a.downImg("http://api.service.example/apk/huoying.png");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/zz");
        Backend.waitFor("saved picture", () -> dir.list() != null && dir.list().length > 0);
    }
}
