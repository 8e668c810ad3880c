/*
 * Shows one article, wallpaper, comic, video or music page from the app's H5 site in a WebView and
 * wraps it with a native title bar, URL bar and bottom bar for like, favourite, share and
 * comments. onCreate builds the page URL from the "url" extra and fetches like, favourite and
 * comment state over HTTP. For video URLs it switches to a video-capable WebView. The page calls
 * back through the "htmlCallAndroid" JavaScript interface; those calls arrive off the UI thread,
 * so most of them post a numbered message to the handler, which does the view work. Native buttons
 * call named page functions through "javascript:" URLs, and substrings of url such as "details3"
 * pick which function to call and which event to report.
 */
package com.zalriren.mrhf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.HttpRequestUtils;
import com.zalriren.mrhf.utils.ImageLoaderUtils;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;
import com.zalriren.mrhf.view.GifView;
import com.zalriren.mrhf.view.HTML5WebView;
import com.zalriren.mrhf.view.VideoEnabledWebChromeClient;
import com.zalriren.mrhf.view.VideoEnabledWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容详情页
 */
@SuppressLint("SetJavaScriptEnabled")
public class ContentActivity extends Activity implements View.OnClickListener, VideoEnabledWebChromeClient.ToggledFullscreenCallback {

    /**
     * Registered in onCreate for "com.zz.pagefinished" and unregistered in onDestroy, so both
     * steps must stay paired.
     */
    private PageFinishBroadcast pageFinishBroadcast;
    private RelativeLayout rl_title, rl_url, rl_parent;
    private LinearLayout ll_radio, ll_gif;
    private ImageView img_back, img_more;
    private TextView tv_title;
    private ImageView btn_collect, btn_share, btn_dianzhan, btn_go;
    private EditText et_url;
    private RelativeLayout rl_mb;
    /**
     * Main page view; initWebView hides it on video pages, but it still receives loadUrl,
     * JavaScript and theme calls there.
     */
    private HTML5WebView mWebView;
    /**
     * Set by giveUrl from the page; urlOri stays null until the page reports its address, which
     * the go button checks.
     */
    private String titletv;
    private String urlOri;
    private String title;
    /**
     * Full page address: the fixed host prefix plus the "url" extra. Most branches test substrings
     * of it, so every method reading it assumes onCreate has set it.
     */
    private String url;
    private PopupWindow popupWindow;
    private GifView gifView;
    private Button et_comment, btn_send_comment;
    private EditText et_send_comment;
    private RelativeLayout rl_bottom;
    private LinearLayout ll_bottom;
    private ImageView img_comment;
    private TextView tv_comment_num, tv_dianzhan;
    /**
     * Strings from the server's doc object, filled by zanNum. zan_num and comment_num drive the
     * badges, docid keys the server lookups and comments, and fav_num and read_num are only
     * stored.
     */
    private String zan_num, fav_num, comment_num, read_num, docid;
    private GetAdd getAdd;
    private Button btn_video_back;
    /**
     * Stays null unless initWebView ran, which happens only for video URLs, so every use outside
     * that path null-checks it.
     */
    private VideoEnabledWebView videoWebView;
    /**
     * Also null on non-video pages; onBackPressed uses that null to tell the two page kinds apart.
     */
    private VideoEnabledWebChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            url = "http://h5.app.example/" + intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            Log.i("-----content", "url=" + url);
            isZan(url, title);
            mWebView.loadUrl(url);
        }
        if (!StrUtil.isEmpty(SPUtils.getSPUtil(this).getString("theme_type"))) {
            btn_share.setBackgroundResource(R.drawable.theme_nomal_share);
        }
        // On wallpaper pages ("details3") the favourite button acts as a download button, so its
        // icon follows the night setting.
        if (url.contains("details3")) {
            String night = SPUtils.getSPUtil(this).getString("night", "");
            if (!StrUtil.isEmpty(night) && "open".equals(night)) {
                btn_collect.setBackgroundResource(R.drawable.theme_xiazai_night);
            } else {
                btn_collect.setBackgroundResource(R.drawable.theme_xiazai_nomal);
            }
            mWebView.setVerticalScrollBarEnabled(false);
        } else if (url.contains("details4") || url.contains("video-chapter") || url.contains("video-list")) {
            initWebView();
            videoWebView.loadUrl(url);
            Intent intent1 = new Intent();
            intent1.setAction("com.zz.fragment.pagefinish");
            intent1.putExtra("closeMusic", true);
            sendBroadcast(intent1);
        }
        // Runs after the page load has been queued, so changeNight is sent into the page that is
        // loading.
        isNight();
        pageFinishBroadcast = new PageFinishBroadcast();
        registerReceiver(pageFinishBroadcast, new IntentFilter("com.zz.pagefinished"));
        youHua();
    }

    /**
     * Binds every view, sets this activity as the click listener and exposes this activity to page
     * scripts under the name "htmlCallAndroid"; it ends by installing the whole-screen touch
     * handler.
     */
    private void initView() {
        rl_parent = (RelativeLayout) findViewById(R.id.content_rl_parent);
        rl_title = (RelativeLayout) findViewById(R.id.content_rl_title);
        rl_url = (RelativeLayout) findViewById(R.id.content_rl_url);
        tv_title = (TextView) findViewById(R.id.cotent_tv_title);
        btn_video_back=(Button) findViewById(R.id.content_img_video_back);
        ll_radio = (LinearLayout) findViewById(R.id.content_radioGroup);
        img_back = (ImageView) findViewById(R.id.cotent_img_back);
        img_more = (ImageView) findViewById(R.id.cotent_img_more);
        img_more.setOnClickListener(this);
        img_back.setOnClickListener(this);
        btn_collect = (ImageView) findViewById(R.id.content_radio_collect);
        btn_share = (ImageView) findViewById(R.id.content_radio_share);
        btn_dianzhan = (ImageView) findViewById(R.id.content_radio_dianzhan);
        btn_collect.setOnClickListener(this);
        tv_dianzhan = (TextView) findViewById(R.id.content_tv_dianzan_num);
        btn_share.setOnClickListener(this);
        btn_dianzhan.setOnClickListener(this);
        et_url = (EditText) findViewById(R.id.content_et_url);
        btn_go = (ImageView) findViewById(R.id.content_btn_go);
        btn_go.setOnClickListener(this);
        rl_mb = (RelativeLayout) findViewById(R.id.nonVideoLayout);
        ll_gif = (LinearLayout) findViewById(R.id.content_ll_gif);
        gifView = (GifView) this.findViewById(R.id.content_gif);
        gifView.setMovieResource(R.drawable.gif);
        mWebView = (HTML5WebView) findViewById(R.id.activity_content_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        //添加js交互接口类，别名htmlCallAndroid
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");
        ll_bottom = (LinearLayout) findViewById(R.id.content_ll_bottom);
        et_comment = (Button) findViewById(R.id.content_et_comment);
        et_comment.setOnClickListener(this);
        rl_bottom = (RelativeLayout) findViewById(R.id.content_rl_bottom_comment);
        et_send_comment = (EditText) findViewById(R.id.content_et_send_comment);
        btn_send_comment = (Button) findViewById(R.id.content_btn_send_comment);
        btn_send_comment.setOnClickListener(this);
        btn_send_comment.setClickable(false);//评论框为空时发送键关着
        img_comment = (ImageView) findViewById(R.id.content_radio_comment);
        tv_comment_num = (TextView) findViewById(R.id.content_tv_comment_word_num);
        img_comment.setOnClickListener(this);
        // Keeps the send button selected and clickable only while the comment box holds non-empty
        // text, as judged by StrUtil.isEmpty.
        et_send_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        getAdd = new GetAdd();
        // From here on, any touch on the window's decor view hides the comment keyboard.
        screenClick();
    }

    /**
     * Takes docid as everything after the first "=" in the part of url before the first "&". If
     * that part has no "=", indexOf returns -1 and docid becomes the whole part. The stored token
     * is added to the lookup URL and cut off again before logging.
     */
    private void isZan(String url, String title) {
        if (!StrUtil.isEmpty(url)) {
            String[] parts = url.split("&");
            docid = parts[0].substring(parts[0].indexOf("=") + 1);
            Log.d("=======-------", "docid=" + docid);
            String token = SPUtils.getSPUtil(this).getString("token");
            String zanUrl = "http://api.app.example/wap/docs/show?doc_id=" + docid + "&token=" + token;
            Log.d("=======-------", "zanUrl=" + zanUrl.split("&token")[0]);
            zanNum(zanUrl);
        }
    }

    private GestureDetector gestureDetector;
    /**
     * Minimum rightward travel in pixels for the edge swipe in onFling; a swipe from x=40 to x=260
     * travels 220 and passes.
     */
    private int verticalMinDistance = 150;
    /**
     * With 0, any fling whose horizontal speed is not exactly zero passes the speed test.
     */
    private int minVelocity = 0;
    /**
     * True only while showSoftInput's keyboard request was accepted; onDown uses it to spend the
     * next touch on closing the keyboard.
     */
    private boolean show;

    /**
     * Created as a field, so it is bound to the main thread's looper; page callbacks and the HTTP
     * callback route view changes through these codes. 0 toggles fullscreen wallpaper, 1 loads a
     * chapter URL, 2 and 4 lock like and favourite, 3 shows counts, 5 toggles the bars, 6 shows
     * the page URL and title, 7 calls autoSize, 8 confirms a comment, 10 hides the keyboard and 11
     * reloads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (videoWebView != null) {
                        videoWebView.loadUrl((String) msg.obj);
                    }
                    break;
                case 2:
                    btn_dianzhan.setSelected(true);
                    btn_dianzhan.setClickable(false);
                    break;
                case 3:
                    // An empty count leaves the badge as it is, and "0" hides it; "15" shows 15.
                    if (!StrUtil.isEmpty(zan_num)) {
                        if ("0".equals(zan_num)) {
                            tv_dianzhan.setVisibility(View.GONE);
                        } else {
                            tv_dianzhan.setVisibility(View.VISIBLE);
                            tv_dianzhan.setText(zan_num);
                        }
                    }
                    if (!StrUtil.isEmpty(comment_num)) {
                        if ("0".equals(comment_num)) {
                            tv_comment_num.setVisibility(View.GONE);
                        } else {
                            tv_comment_num.setVisibility(View.VISIBLE);
                            tv_comment_num.setText(comment_num);
                        }
                    }
                    break;
                case 4:
                    Log.i("----", "collect===");
                    btn_collect.setSelected(true);
                    btn_collect.setClickable(false);
                    break;
                case 5:
                    hideTitleAndBottom();
                    break;
                case 6:
                    // Copies what giveUrl stored; this runs on the main thread because giveUrl
                    // runs on the JavaScript bridge thread.
                    et_url.setText(urlOri);
                    tv_title.setText(titletv);
                    break;
                case 7:
                    mWebView.loadUrl("javascript:autoSize()");
                    break;
                case 8:
                    // The handler is passed to sentToComment, and this case treats msg.obj as the
                    // toast text. A count of "4" becomes "5" and is saved back to comment_num, so
                    // the next comment shows 6; without a count the badge shows 1.
                    if (!StrUtil.isEmpty(comment_num)) {
                        int num = Integer.parseInt(comment_num) + 1;
                        comment_num = num + "";
                        tv_comment_num.setVisibility(View.VISIBLE);
                        tv_comment_num.setText(comment_num);
                    } else {
                        tv_comment_num.setVisibility(View.VISIBLE);
                        tv_comment_num.setText("1");
                    }
                    Toast.makeText(ContentActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    hideSoftInput();
                    break;
                case 0://壁纸全屏
                    hideTitleAndBottom();
                    // autoSize is queued 10 ms later, so it runs after this message has hidden the
                    // bars.
                    handler.sendEmptyMessageDelayed(7, 10);
                    break;
                case 11:
                    // Both views reload, because reload() may be called from either page and only
                    // one of them is visible.
                    mWebView.loadUrl(url);
                    if (videoWebView != null) {
                        videoWebView.loadUrl(url);
                    }
                    break;
            }
        }
    };

    /**
     * Acts as a toggle keyed on the title bar's visibility. Hiding removes all four bars,
     * including the comment input bar; showing brings back only the title, URL and bottom bars, so
     * the comment input stays closed.
     */
    private void hideTitleAndBottom() {
        if (rl_title.getVisibility() == View.VISIBLE) {
            ll_bottom.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
            rl_url.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            rl_url.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Swaps in the video WebView: it gets the same JavaScript interface name, and the chrome
     * client receives the normal layout, the layout used to host fullscreen video and a loading
     * view. Progress is only logged.
     */
    private void initWebView() {
        videoWebView = (VideoEnabledWebView) findViewById(R.id.webView);
        videoWebView.setVisibility(View.VISIBLE);
        videoWebView.addJavascriptInterface(this, "htmlCallAndroid");
        mWebView.setVisibility(View.GONE);
        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, videoWebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.i("--------", "----------progress=" + progress);
            }
        };
        // The chrome client reports fullscreen changes to toggledFullscreen in this activity.
        webChromeClient.setOnToggledFullscreen(this);
        videoWebView.setWebChromeClient(webChromeClient);
        // Without this client, link clicks on the video page would follow the WebView's default
        // handling instead of the own-page check.
        videoWebView.setWebViewClient(new InsideWebViewClient());
    }

    /**
     * 视频全屏，非全屏
     *
     * @param fullscreen 是否全屏
     */
    @Override
    public void toggledFullscreen(boolean fullscreen) {
        Log.i("--------", "----------" + fullscreen);
        // Both branches call the toggle hideTitleAndBottom, so the bars hide on entering
        // fullscreen and come back on leaving only if the two calls alternate. The window flags
        // are added with |= and cleared with &= ~, which leaves the other flags as they were.
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideTitleAndBottom();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            // System UI visibility flags exist only from API 14, so older devices skip the dimmed
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hideTitleAndBottom();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webChromeClient == null) {//视频页由webChromeClient处理返回键
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed(); // 返回键监听
            }
        }
        // The chrome client may consume the back press first, for example to leave fullscreen
        // video; only if it returns false does back step through history or close the page.
        if (webChromeClient != null) {
            if (!webChromeClient.onBackPressed()) {
                if (videoWebView.canGoBack()) {
                    videoWebView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * webview优化
     */
    private void youHua() {
        // Builds one detector shared by both WebViews. Only onDown and onFling act; the other
        // callbacks report nothing handled.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                boolean re = false;
                // While the keyboard is up, the first touch is consumed to post message 10, so the
                // page does not receive that press.
                if (show) {
                    handler.sendEmptyMessage(10);
                    re = true;
                }
                return re;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // 从左边缘向右滑动时关闭页面
                if (e1.getX() < 100) {
                    // The fling must start within 100 px of the left edge, move right by more than
                    // verticalMinDistance and have a nonzero horizontal speed; e1.x=40 and
                    // e2.x=260 finishes the activity.
                    if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                        finish();
                    }
                }
                return false;
            }
        });
        //给webView添加手势处理
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets the WebView keep each event the detector
                // did not claim.
                return gestureDetector.onTouchEvent(event);
            }
        });
        mWebView.setLongClickable(true);

        //给webView添加手势处理
        if (videoWebView != null) {
            videoWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            videoWebView.setLongClickable(true);
        }
    }

    /**
     * Each case first reports the tap through getAdd.sendUserMessage and/or Net.sendUM with fixed
     * codes, then acts. Wallpaper pages ("details3") get the "1" variants of the page's JavaScript
     * functions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cotent_img_back:
                getAdd.sendUserMessage(this, "11");
                Net.sendUM(this, "cotent_img_back", 6);
                finish();
                break;
            case R.id.cotent_img_more:
                getAdd.sendUserMessage(this, "38");
                Net.sendUM(this, "cotent_img_more", 7);
                clickMore(v);
                break;

            case R.id.content_btn_go:
                getAdd.sendUserMessage(this, "43");
                Net.sendUM(this, "content_btn_go", 13);
                if (urlOri == null) {//网页还没回传地址
                    break;
                }
                // Opens the address the page reported, not url, in whatever app handles
                // ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(urlOri);
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.content_img_video_back:
                // Only acts while a video is fullscreen; leaving it goes through the chrome
                // client, which calls toggledFullscreen(false).
                if(webChromeClient.isVideoFullscreen()) {
                    webChromeClient.onHideCustomView();
                }
                break;
            case R.id.content_et_comment://点击输入框
                Net.sendUM(this, "content_et_comment", 64);
                showSoftInput();
                break;
            case R.id.content_radio_comment:
                Net.sendUM(this, "content_radio_comment", 66);
                if (url.contains("details3")) {
                    mWebView.loadUrl("javascript:openComment1()");
                } else {
                    mWebView.loadUrl("javascript:openComment()");
                }
                break;
            case R.id.content_radio_collect:
                getAdd.sendUserMessage(this, "39");
                Net.sendUM(this, "content_radio_collect", 10);
                // On wallpaper pages the button starts a download in the page script; elsewhere it
                // favourites once.
                if (url.contains("details3")) {//壁纸下载
                    Log.i("----------", "下载壁纸");
                    Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
                    mWebView.loadUrl("javascript:downloadImg()");
                } else {
                    if (!btn_collect.isSelected()) {
                        // The button is locked before the script call, so repeated taps cannot
                        // favourite twice.
                        btn_collect.setSelected(true);
                        btn_collect.setClickable(false);
                        mWebView.loadUrl("javascript:appFav()");
                    }
                }
                break;
            case R.id.content_radio_dianzhan:
                getAdd.sendUserMessage(this, "40");
                Net.sendUM(this, "content_radio_dianzhan", 12);
                if (!btn_dianzhan.isSelected()) {
                    if (url.contains("details3")) {
                        mWebView.loadUrl("javascript:appLike1()");
                    } else {
                        mWebView.loadUrl("javascript:appLike()");
                    }
                    btn_dianzhan.setSelected(true);
                    btn_dianzhan.setClickable(false);
                    // Only the badge is bumped, to show the liked state at once; zan_num keeps the
                    // server value, so a count of "7" shows 8 while the field stays "7".
                    if (!StrUtil.isEmpty(zan_num)) {
                        int num = Integer.parseInt(zan_num) + 1;
                        tv_dianzhan.setVisibility(View.VISIBLE);
                        tv_dianzhan.setText(num + "");
                    } else {
                        tv_dianzhan.setVisibility(View.VISIBLE);
                        tv_dianzhan.setText("1");
                    }
                }
                break;
            case R.id.content_radio_share:
                getAdd.sendUserMessage(this, "41");
                Net.sendUM(this, "content_radio_share", 11);
                if (url.contains("details3")) {
                    mWebView.loadUrl("javascript:shareContent1()");
                } else {
                    mWebView.loadUrl("javascript:shareContent()");
                }
                // The popup is dismissed here too, because this case shares its logic with the
                // popup's share button.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.content_btn_send_comment:
                Net.sendUM(this, "content_btn_send_comment", 65);
                HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
                String token = SPUtils.getSPUtil(this).getString("token");
                Log.i("-------", "--------et_send_comment" + et_send_comment.getText().toString());
                // Sends the box text with docid, type "doc", the stored token and the handler; the
                // box is then cleared and the keyboard hidden without waiting for the reply.
                httpRequestUtils.sentToComment(docid, "doc", et_send_comment.getText().toString(), token, handler);
                hideSoftInput();
                et_send_comment.setText("");
                break;
            case R.id.dialog_more_share:
                getAdd.sendUserMessage(this, "41");
                Net.sendUM(this, "dialog_more_share", 8);
                if (url.contains("details3")) {
                    mWebView.loadUrl("javascript:shareContent1()");
                } else {
                    mWebView.loadUrl("javascript:shareContent()");
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.dialog_more_jubao:
                getAdd.sendUserMessage(this, "42");
                Net.sendUM(this, "dialog_more_jubao", 9);
                // The popup must close before the feedback screen opens on top of it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                break;
        }
    }

    /**
     * Cached by showSoftInput; hideSoftInput fetches it if the keyboard was never shown.
     */
    InputMethodManager imm;

    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        // Swaps the bottom bar for the comment input bar and focuses the box. show keeps whether
        // the keyboard request was accepted, and onDown reads it.
        rl_bottom.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.GONE);
        et_send_comment.requestFocus();
        et_send_comment.setFocusable(true);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        show = imm.showSoftInput(et_send_comment, 0);
        Log.i("-------", "---------show=" + show);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Runs on every decor touch and from message 10, so it must be idempotent. It clears show,
        // restores the bottom bar and hides the comment bar even if the keyboard was already
        // closed.
        show = false;
        rl_bottom.setVisibility(View.GONE);
        et_send_comment.requestFocus();
        et_send_comment.setFocusable(true);
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        boolean hide = imm.hideSoftInputFromWindow(et_send_comment.getWindowToken(), 0);
        Log.i("-------", "---------hide=" + hide);
        ll_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * 全屏触摸监听器
     */
    private void screenClick() {
        // Returns false so the touch goes on to normal handling after the keyboard is closed.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session statistics need onResume and onPause called in pairs on every screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * updateEvents needs url and titletv, so it runs before the views are destroyed. The receiver
     * is unregistered because onCreate registered it on every launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("------", "onDestroy=====");
        updateEvents(titletv);
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (videoWebView != null) {
            videoWebView.destroy();
        }
        unregisterReceiver(pageFinishBroadcast);
    }

    //播放视频，参数视频名称以及视频播放时间（s）
    private String duringVideo;

    /**
     * Called by page script. It reports a play event with type "1" and remembers the duration for
     * the closing update.
     */
    @JavascriptInterface
    public void startVideo(String title, String during) {
        Log.i("--------", "startVideo:" + title + "    " + during);
        if (getAdd == null) {
            getAdd = new GetAdd();
        }
        duringVideo = during;
        getAdd.addEvents(this, title, during, "1");
    }

    /**
     * Called by page script when playback stops; it sends the duration given by the page, not
     * duringVideo.
     */
    @JavascriptInterface
    public void stopVideo(String title, String during) {
        Log.i("--------", "stopVideo:" + title + "    " + during);
        if (getAdd == null) {
            getAdd = new GetAdd();
        }
        getAdd.updateEvents(this, title, during);
    }


    /**
     * Page-script hook that hands an image URL to ImageLoaderUtils.loadImgToSdkard.
     */
    @JavascriptInterface
    public void downImg(String url) {
        ImageLoaderUtils.getInit(this).loadImgToSdkard(url);
    }

    @JavascriptInterface
    public void cartoonClick() {
        Log.i("------", "漫画隐藏=");
        // Bridge calls run off the UI thread, so the bar toggle goes through message 5.
        handler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void fullScreenImg() {
        Log.i("------", "壁纸全屏=");
        handler.sendEmptyMessage(0);
    }

    @JavascriptInterface
    public void reload() {
        Log.i("------", "重新加载=");
        // Posts message 11 instead of calling loadUrl here, because WebView methods must run on
        // the UI thread.
        handler.sendEmptyMessage(11);
    }

    @JavascriptInterface
    public void visitDetails(String url) {
        Log.i("------", "阅读漫画=" + url);
        // Chapter links stay in this screen and load into videoWebView via message 1 with the host
        // prefix added. Links containing "comment" open CommentListActivity for the current docid.
        // All others open ContentCartoonActivity, which gets the raw, unprefixed path as "url".
        if (url.contains("video-chapter")) {
            Message message = new Message();
            message.obj = "http://h5.app.example/" + url;
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Intent intent = new Intent();
            if (url.contains("comment")) {
                intent.setClass(this, CommentListActivity.class);
                intent.putExtra("docid", docid);
                intent.putExtra("type", "doc");
            } else {
                intent.setClass(this, ContentCartoonActivity.class);
            }
            intent.putExtra("url", url);

            startActivity(intent);
        }

    }

    /**
     * Makes addEvents run at most once per activity, on the first giveUrl call that has a title.
     */
    private boolean isFirst = true;

    @JavascriptInterface
    public void giveUrl(String url, String title) {
        // Calls with a null title are ignored entirely. Otherwise each call adds one to the
        // "cishu" counter and appends ",title" to "history", so a repeated title is stored again.
        if (title != null) {
            int count = SPUtils.getSPUtil(this).getInt("cishu", 0);
            count++;
            SPUtils.getSPUtil(this).putInt("cishu", count);
            Log.i("------", "giveUrl=" + url + ",title=" + title + "cishu:" + count);
            String history = SPUtils.getSPUtil(this).getString("history");
            // Titles of up to 6 characters are kept whole; longer ones are cut to their first 6,
            // so "abcdefgh" is stored as "abcdef".
            if (title.length() < 7) {
                SPUtils.getSPUtil(this).putString("history", history + "," + title);
            } else {
                SPUtils.getSPUtil(this).putString("history", history + "," + title.substring(0, 6));
            }

            urlOri = url;
            titletv = title;
            handler.sendEmptyMessage(6);
            if (isFirst) {
                addEvents(title);
            }
        }
    }

    /**
     * Builds a new popup each time with this activity as the listener, so its buttons land in
     * onClick as dialog_more_*. A background drawable, focus and outside-touch are set so a tap
     * outside closes it; it drops 10 px right of and below the tapped view.
     */
    private void clickMore(View parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cotent_more, null);
        Button btn_share = (Button) view.findViewById(R.id.dialog_more_share);
        Button btn_jubao = (Button) view.findViewById(R.id.dialog_more_jubao);
        btn_share.setOnClickListener(this);
        btn_jubao.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent, 10, 10);
    }

    @JavascriptInterface
    public void showShare(String title, String imgurl, String des, String url) {
        // Everything from "&token" on is cut from the shared link, so "…?id=1&token=abc" is shared
        // as "…?id=1"; a URL without "&token" is shared whole.
        Log.i("=------", "title=" + title + "imgurl=" + imgurl + "   url=" + url.split("&token")[0]);
        String URL = url.split("&token")[0];
        Log.i("=------", "截取token后的url=" + URL);
        // The share SDK is initialised on each call before the share panel is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题的超链接
        oks.setTitleUrl(URL);
        // 分享文本
        oks.setText(des);
        oks.setImageUrl(imgurl);
        oks.setUrl(URL);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(URL);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * POSTs to the lookup URL and reads data.doc for the counts. If zan_info or fav_info holds 1
     * under "doc_"+docid (for docid "12", "doc_12"), it locks the like or favourite button.
     * Message 3 then shows the badges. A missing key throws JSONException, which skips the later
     * steps, including the badges; a network failure is only logged.
     */
    private void zanNum(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = (String) responseInfo.result;
                Log.i("-------", "result======" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    JSONObject doc = data.getJSONObject("doc");
                    zan_num = doc.getString("zan_num");
                    fav_num = doc.getString("fav_num");
                    read_num = doc.getString("read_num");
                    comment_num = doc.getString("comment_num");
                    JSONObject zanInfo = data.optJSONObject("zan_info");
                    if (zanInfo != null) {
                        int zan = zanInfo.getInt("doc_" + docid);
                        if (zan == 1) {//已点过赞
                            handler.sendEmptyMessage(2);
                        }
                    }
                    JSONObject fav = data.optJSONObject("fav_info");
                    if (fav != null) {
                        int zan = fav.getInt("doc_" + docid);
                        if (zan == 1) {//已收藏过
                            handler.sendEmptyMessage(4);
                        }
                    }
                    handler.sendEmptyMessage(3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("-------", "onFailure======" + s);
            }
        });
    }

    /**
     * Types "1" to "5" recolour the title and bottom bars and swap the like, favourite and go
     * icons. "6" and any other value, including the default "0", leave them unchanged. The share,
     * comment and input-box backgrounds are reset for every type.
     */
    private void themeChange(String type) {
        switch (type) {
            case "1"://红色
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_red_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bottom_background));
                btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan_red);
                btn_collect.setBackgroundResource(R.drawable.theme_comment_collect_red);
                btn_go.setBackgroundResource(R.drawable.theme_red_go);
                break;
            case "2":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_zl_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bottom_background));
                btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan_zl);
                btn_collect.setBackgroundResource(R.drawable.theme_comment_collect_zl);
                btn_go.setBackgroundResource(R.drawable.theme_zl_go);
                break;
            case "3":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_blue_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bottom_background));
                btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan);
                btn_collect.setBackgroundResource(R.drawable.theme_comment_collect);
                btn_go.setBackgroundResource(R.drawable.theme_blue_go);
                break;
            case "4":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_brown_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bottom_background));
                btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan_brown);
                btn_collect.setBackgroundResource(R.drawable.theme_comment_collect_brown);
                btn_go.setBackgroundResource(R.drawable.theme_brown_go);
                break;
            case "5"://绿色
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_green_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bottom_background));
                btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan_green);
                btn_collect.setBackgroundResource(R.drawable.theme_comment_collect_green);
                btn_go.setBackgroundResource(R.drawable.theme_go_green);
                break;
            case "6":
                break;

        }
        btn_share.setBackgroundResource(R.drawable.theme_comment_share);
        img_comment.setBackgroundResource(R.drawable.theme_comment_word);
        et_comment.setBackgroundResource(R.drawable.content_comment);
    }

    /**
     * Applies the dark colours to both web view backgrounds, both bottom bars and all action
     * icons, including the comment send box.
     */
    private void night() {
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        if (videoWebView != null) {
            videoWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        }
        rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_comment_night_bg));
        btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan_to_night);
        btn_collect.setBackgroundResource(R.drawable.theme_comment_collect_to_night);
        btn_go.setBackgroundResource(R.drawable.cotent_go);
        btn_share.setBackgroundResource(R.drawable.theme_comment_share_night);
        img_comment.setBackgroundResource(R.drawable.theme_comment_word_night);
        et_comment.setBackgroundResource(R.drawable.content_comment_night);
        et_send_comment.setBackgroundResource(R.drawable.content_comment_send_night);
        rl_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_comment_night_bg));
    }

    /**
     * Night mode is on only when the stored value is exactly "open". Either branch also tells the
     * page its mode through changeNight, so the native bars and the page content match.
     */
    private void isNight() {
        String night = SPUtils.getSPUtil(this).getString("night", "");
        if (!StrUtil.isEmpty(night) && "open".equals(night)) {
            night();
            mWebView.loadUrl("javascript:changeNight('open')");
        } else {
            themeChange(SPUtils.getSPUtil(this).getString("theme_type", "0"));
            mWebView.loadUrl("javascript:changeNight('close')");
        }
    }

    /**
     * Hides the loading gif when a "com.zz.pagefinished" broadcast carries pagefinished=true; a
     * missing extra counts as false.
     */
    class PageFinishBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("--------contentActivity", "---刷新");
            if (intent != null) {
                boolean finished = intent.getBooleanExtra("pagefinished", false);
                if (finished) {
                    ll_gif.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reports the opening event for the page kind: "details2" uses type "3" and "details3" uses
     * type "4", both with duration "0". The other kinds report nothing here. The checks run in
     * order, so the first matching substring wins.
     */
    private void addEvents(String title) {
        isFirst = false;
        if (getAdd == null) {
            getAdd = new GetAdd();
        }
        if (url.contains("details1")) {

        } else if (url.contains("details2")) {
            getAdd.addEvents(this, title, "0", "3");
        } else if (url.contains("details3")) {
            getAdd.addEvents(this, title, "0", "4");
        } else if (url.contains("details4")) {

        } else if (url.contains("details5")) {

        } else if (url.contains("details6")) {

        }

    }

    /**
     * Sends the closing update for the same page kinds. Video pages ("details4") send duringVideo,
     * which stays null if startVideo never came.
     */
    private void updateEvents(String title) {
        if (getAdd == null) {
            getAdd = new GetAdd();
        }
        if (url.contains("details1")) {

        } else if (url.contains("details2")) {
            getAdd.updateEvents(this, title, "0");
        } else if (url.contains("details3")) {
            getAdd.updateEvents(this, title, "0");
        } else if (url.contains("details4")) {
            getAdd.updateEvents(this, title, duringVideo);
        } else if (url.contains("details5")) {

        } else if (url.contains("details6")) {

        }
    }

    /**
     * Used only by videoWebView. Returning true in every case means the WebView never loads the
     * URL itself: own pages are loaded explicitly, and any other link goes to an external app.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (HTML5WebView.isOwnPage(url)) {
                // 在自己的WebView中加载新的网页
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }
    }

    /**
     * Page-script hooks from here on only log and send one Net.sendUM event with a fixed name and
     * code; the comic catalogue group starts here.
     */
    @JavascriptInterface
    public void totle_comic_catalog_readNow() {
        Log.i("--------", "======totle_comic_catalog_readNow");
        Net.sendUM(this, "totle_comic_catalog_readNow", 39);
    }

    @JavascriptInterface
    public void totle_comic_catalog_catalogSelect() {
        Log.i("--------", "======totle_comic_catalog_catalogSelect");
        Net.sendUM(this, "totle_comic_catalog_catalogSelect", 40);
    }

    @JavascriptInterface
    public void totle_comic_catalog_catalogdetails() {
        Log.i("--------", "======totle_comic_catalog_catalogdetails");
        Net.sendUM(this, "totle_comic_catalog_catalogdetails", 41);
    }

    @JavascriptInterface
    public void totle_comic_catalog_clickChapter() {
        Log.i("--------", "======totle_comic_catalog_clickChapter");
        Net.sendUM(this, "totle_comic_catalog_clickChapter", 42);
    }

    /**
     * Wallpaper detail page events for moving to the next and previous image.
     */
    @JavascriptInterface
    public void totle_wallpaper_details_next() {
        Log.i("--------", "======totle_wallpaper_details_next");
        Net.sendUM(this, "totle_wallpaper_details_next", 55);
    }

    @JavascriptInterface
    public void totle_wallpaper_details_prev() {
        Log.i("--------", "======totle_wallpaper_details_prev");
        Net.sendUM(this, "totle_wallpaper_details_prev", 56);
    }

    /**
     * Video detail page play event.
     */
    @JavascriptInterface
    public void totle_video_details_clickPlay() {
        Log.i("--------", "======totle_video_details_clickPlay");
        Net.sendUM(this, "totle_video_details_clickPlay", 57);
    }

    /**
     * Music detail page events for the lyric tab and player controls; each has its own fixed code.
     */
    @JavascriptInterface
    public void totle_music_details_tabLyric() {
        Log.i("--------", "======totle_music_details_tabLyric");
        Net.sendUM(this, "totle_music_details_tabLyric", 59);
    }

    @JavascriptInterface
    public void totle_music_details_clickPrev() {
        Log.i("--------", "======totle_music_details_clickPrev");
        Net.sendUM(this, "totle_music_details_clickPrev", 60);
    }

    @JavascriptInterface
    public void totle_music_details_clickNext() {
        Log.i("--------", "======totle_music_details_clickNext");
        Net.sendUM(this, "totle_music_details_clickNext", 61);
    }

    @JavascriptInterface
    public void totle_music_details_clickPlay() {
        Log.i("--------", "======totle_music_details_clickPlay");
        Net.sendUM(this, "totle_music_details_clickPlay", 62);
    }

    /**
     * Last music hook; like the others, it does not change any state in this activity.
     */
    @JavascriptInterface
    public void totle_music_details_clickPause() {
        Log.i("--------", "======totle_music_details_clickPause");
        Net.sendUM(this, "totle_music_details_clickPause", 63);
    }
}
