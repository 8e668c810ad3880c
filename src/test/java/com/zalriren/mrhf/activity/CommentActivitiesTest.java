/*
 * Drives the comment flow end to end under Robolectric. The comment list screen posts a comment to
 * the Backend test server and passes a reply link to the comment detail screen, which then posts a
 * reply. Both screens go through the shared send helper. It only works once the token saved in
 * SPUtils matches one registered with Backend.start(), so that setup must run before either
 * activity is built.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// 评论列表发评论并打开评论详情；评论详情发回复并重新加载
@RunWith(RobolectricTestRunner.class)
public class CommentActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // 点"写评论"，填字，点发送，等服务器的话和页面重新加载
    private void send(Activity a, int write, int web, String text, String pageUrl, String toast) throws Exception {
        a.findViewById(write).performClick();
        assertFalse(a.findViewById(R.id.content_btn_send_comment).isClickable()); // 空的评论框：发送键关着
        ((TextView) a.findViewById(R.id.content_et_send_comment)).setText(text);
        a.findViewById(R.id.content_btn_send_comment).performClick();
        // Completion is detected by the web view reloading pageUrl rather than by a callback. The
        // toast is read only after that, so the server's answer has already arrived.
        Backend.waitFor("reload", () -> pageUrl.equals(shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listSendsCommentAndOpensCommentContentWhichSendsReply() throws Exception {
        Backend.start().tokens.put("u-comment", "tk-comment");
        SPUtils.getSPUtil(app).putString("token", "tk-comment");
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, new Intent(app, CommentListActivity.class)
                .putExtra("url", "comment.html?doc_id=701").putExtra("docid", "701").putExtra("type", "doc")).setup().get();
        // The list was opened with a relative url, and the expected reload shows the screen
        // resolving it against the h5.app.example host.
        send(list, R.id.commentlist_btn_comment, R.id.activity_commentlist_wb, "沙发",
                "http://h5.app.example/comment.html?doc_id=701", "评论成功");
        // The server records a comment as type/id: text, so doc 701 with text 沙发 becomes doc/701:
        // 沙发.
        assertTrue(Backend.server().comments.contains("doc/701: 沙发"));

        // A reply page handed to visitDetails must start CommentContentActivity. The captured
        // intent, with whatever extras the list put in, is then used to build that screen.
        list.visitDetails("reply.html?comment_id=33&doc_id=701");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentContentActivity.class.getName(), next.getComponent().getClassName());
        CommentContentActivity content = Robolectric.buildActivity(CommentContentActivity.class, next).setup().get();
        // The detail screen reloads under the app.example host instead, so each screen resolves
        // pages against its own base.
        send(content, R.id.commentcontent_btn_comment, R.id.activity_commentcontent_wb, "同意",
                "http://app.example/reply.html?comment_id=33&doc_id=701", "回复成功");
        assertTrue(Backend.server().comments.contains("reply/33: 同意"));
    }
}
