/*
 * Shows a comment thread page in an HTML5WebView with a native title bar, a bottom bar and a
 * hidden reply bar for writing a reply. The comment id is cut from the page url and sent with the
 * typed text and stored token through HttpRequestUtils.replyComment. The shared handler receives
 * its messages: 8 shows a toast and reloads, 10 hides the reply bar and 11 reloads on request from
 * the page. PageFinishBroadcast hides the loading gif when a "com.zz.pagefinished" broadcast
 * reports the page done. Night or theme colours are reapplied from SPUtils each time the activity
 * starts.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.HttpRequestUtils;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.RightFinish;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;
import com.zalriren.mrhf.view.GifView;
import com.zalriren.mrhf.view.HTML5WebView;

public class CommentContentActivity extends Activity implements View.OnClickListener {
    private HTML5WebView mWebView;
    private String url;
    private ImageView img_back;
    private RelativeLayout rl_title;
    private Button btn_comment;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_bottom;
    private EditText et_send_comment;
    private Button btn_send_comment;
    private GifView gifView;
    private LinearLayout ll_gif;
    /**
     * Holds the result of the last showSoftInput call; it is still false when initView passes it
     * to youHua, because a boolean is copied by value.
     */
    private boolean show;

    /**
     * Assigned only in showSoftInput; hideSoftInput uses it, so hideSoftInput expects
     * showSoftInput to have run first.
     */
    InputMethodManager imm;

    private PageFinishBroadcast pageFinishBroadcast;
    /**
     * Taken from the url: with the extra "c.html?id=42&uid=7", the part before the first "&" ends
     * in "?id=42", and the text after its first "=" gives "42".
     */
    private String commentid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_content);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            url = "http://app.example/" + intent.getStringExtra("url");
            Log.i("---------", "url =" + url);
            String[] parts = url.split("&");
            // If parts[0] has no "=", indexOf returns -1, so substring(0) returns the whole first
            // part as the id.
            commentid = parts[0].substring(parts[0].indexOf("=") + 1);
            mWebView.loadUrl(url);
        }

        pageFinishBroadcast = new PageFinishBroadcast();
        // Paired with unregisterReceiver in onDestroy; removing either side leaves the receiver
        // registered or makes the unregister call fail.
        registerReceiver(pageFinishBroadcast, new IntentFilter("com.zz.pagefinished"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart rather than onCreate, so colours changed on another screen are picked up
        // each time this one becomes visible again.
        isNight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pageFinishBroadcast);
        mWebView.destroy();
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.commentcontent_rl_title);
        img_back = (ImageView) findViewById(R.id.commentcontent_img_back);
        btn_comment = (Button) findViewById(R.id.commentcontent_btn_comment);
        img_back.setOnClickListener(this);
        btn_comment.setOnClickListener(this);

        mWebView = (HTML5WebView) findViewById(R.id.activity_commentcontent_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");

        ll_bottom = (LinearLayout) findViewById(R.id.commentcontent_ll_bottom);
        rl_bottom = (RelativeLayout) findViewById(R.id.content_rl_bottom_comment);
        et_send_comment = (EditText) findViewById(R.id.content_et_send_comment);
        btn_send_comment = (Button) findViewById(R.id.content_btn_send_comment);
        btn_send_comment.setOnClickListener(this);
        // The text watcher below turns the button on again once the field has text.
        btn_send_comment.setClickable(false);//评论框为空时发送键关着

        ll_gif = (LinearLayout) findViewById(R.id.content_ll_gif);
        gifView = (GifView) findViewById(R.id.content_gif);
        gifView.setMovieResource(R.drawable.gif);

        RightFinish.getInstance().youHua(this, mWebView, show, handler);

        et_send_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The selected and clickable states both follow whether the field is empty
                // according to StrUtil.isEmpty, so typing and then clearing the field disables
                // sending again.
                if (!StrUtil.isEmpty(s.toString())) {
                    btn_send_comment.setSelected(true);
                    btn_send_comment.setClickable(true);
                } else {
                    btn_send_comment.setSelected(false);
                    btn_send_comment.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // js通信接口
    @JavascriptInterface
    public void js() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentcontent_img_back:
                finish();
                break;
            case R.id.commentcontent_btn_comment:
                // Records the tap through Net.sendUM before the reply bar opens.
                Net.sendUM(this, "commentcontent_btn_comment", 68);
                showSoftInput();
                break;
            case R.id.content_btn_send_comment:
                comment();
                // comment() reads the field before this clears it, so the two steps must stay in
                // this order.
                et_send_comment.setText("");
                break;

        }
    }

    /**
     * 显示键盘
     */
    private void showSoftInput() {
        // Swaps the bars: the reply bar appears and the bottom bar with the comment button is
        // hidden until hideSoftInput restores it.
        rl_bottom.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.GONE);
        et_send_comment.requestFocus();
        et_send_comment.setFocusable(true);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps whether the input method accepted the request to show the keyboard.
        show = imm.showSoftInput(et_send_comment, 0);
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        rl_bottom.setVisibility(View.GONE);
        et_send_comment.requestFocus();
        et_send_comment.setFocusable(true);
        imm.hideSoftInputFromWindow(et_send_comment.getWindowToken(), 0); //隐藏键盘
        // The bottom bar comes back 200 ms later through the same handler instead of at once,
        // while the reply bar is hidden immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_bottom.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * 评论
     */
    private void comment() {
        HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
        // The reply is sent with whatever string is stored under "token".
        String token = SPUtils.getSPUtil(this).getString("token");
        Log.i("-------", "-----回复评论---et_send_comment:" + et_send_comment
                .getText().toString() + "  ," +
                "commentid:" + commentid);
        // The handler goes with the request so results can be posted back; case 8 expects msg.obj
        // to be a String for the toast.
        httpRequestUtils.replyComment(commentid, et_send_comment.getText().toString(), token,
                handler);
        // The keyboard is closed right after the request starts, without waiting for a reply.
        hideSoftInput();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by reload() from page script, so loadUrl runs on the UI thread.
                case 11:
                    mWebView.loadUrl(url);
                    break;
                case 8:
                    Toast.makeText(CommentContentActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // Reloading after the toast shows the thread again from the server.
                    mWebView.loadUrl(url);
                    break;
                case 10:
                    hideSoftInput();
                    break;
            }
        }
    };

    /**
     * Codes "1" to "5" set the title colour by theme and give the bottom bar
     * theme_bottom_background; "6" and any other code, including the default "0", change nothing.
     */
    private void themeChange(String type) {
        switch (type) {
            case "1":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_red_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_bottom_background));
                break;
            case "2":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_zl_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_bottom_background));
                break;
            case "3":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_blue_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_bottom_background));
                break;
            case "4":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_brown_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_bottom_background));
                break;
            case "5":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_green_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_bottom_background));
                break;
            case "6":
                break;
        }
    }

    /**
     * The night palette also swaps the comment button and input field drawables, which themeChange
     * never restores.
     */
    private void night() {
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                .theme_comment_night_bg));
        btn_comment.setBackgroundResource(R.drawable.content_comment_night);
        et_send_comment.setBackgroundResource(R.drawable.content_comment_send_night);
        rl_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color
                .theme_comment_night_bg));
    }

    private void isNight() {
        String night = SPUtils.getSPUtil(CommentContentActivity.this).getString("night", "");
        // The native colours are set before the page is told to switch, and any value other than
        // "open" falls back to the stored theme.
        if (!StrUtil.isEmpty(night) && "open".equals(night)) {
            night();
            mWebView.loadUrl("javascript:changeNight('open')");
        } else {
            themeChange(SPUtils.getSPUtil(this).getString("theme_type", "0"));
            mWebView.loadUrl("javascript:changeNight('close')");
        }
    }

    @JavascriptInterface
    //webview重新加载
    public void reload() {
        Log.i("------", "重新加载=");
        handler.sendEmptyMessage(11);
    }

    /**
     * Hides the loading gif only when the "pagefinished" extra is true; a false or missing extra
     * leaves it visible.
     */
    class PageFinishBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("--------commentContent", "---刷新");
            if (intent != null) {
                boolean finished = intent.getBooleanExtra("pagefinished", false);
                if (finished) {
                    ll_gif.setVisibility(View.GONE);
                }
            }
        }
    }
}
