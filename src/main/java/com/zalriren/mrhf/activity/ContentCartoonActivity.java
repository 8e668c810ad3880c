/*
 * Shows one comic chapter in an HTML5 WebView and ties the native title bar and bottom bar to the
 * page's script. onCreate builds the page address from a fixed prefix plus the launching intent's
 * "url" extra. It then derives the chapter id (docid) and fetches like, favourite and comment
 * counts for the bottom bar. The page calls back through the "htmlCallAndroid" bridge methods, and
 * most of them post numbered messages to the handler so views change on the main thread. Native
 * buttons call page functions through "javascript:" URLs. initView must run before isNight, isZan
 * and youHua, because those use the views it looks up.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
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
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;
import com.zalriren.mrhf.view.GifView;
import com.zalriren.mrhf.view.HTML5WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the title bar, bottom bar and popup buttons, and it
 * is also the object exposed to page script. Several fields (docid, zan_num, comment_num, urlOri,
 * show) are written by one callback and read by another, so they carry state between the network,
 * script and click paths.
 */
public class ContentCartoonActivity extends Activity implements View.OnClickListener {

    /**
     * Only chinnelCount writes this, as scratch space for the counter it is about to store.
     */
    private int count;
    private RelativeLayout rl_mb;
    private RelativeLayout rl_title;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_url;
    private RelativeLayout rl_parent;
    private TextView tv_title;
    private LinearLayout ll_gif;
    private GifView gifView;
    private GetAdd getAdd;
    private HTML5WebView mWebView;
    private ImageView img_back, img_more;
    private ImageView btn_share;
    private ImageView btn_collect;
    private ImageView btn_dianzhan;
    private String url;
    private String urlOri;
    private String titletv;
    private PageFinishBroadcast pageFinishBroadcast;
    private GestureDetector gestureDetector;
    /**
     * Minimum rightward travel, in pixels, that onFling needs before it closes the screen.
     */
    private int verticalMinDistance = 150;
    /**
     * Minimum horizontal fling speed; with 0, any fling that moves at all passes the speed test.
     */
    private int minVelocity = 0;

    /**
     * True while showSoftInput reports that the keyboard was shown; onDown and hideSoftInput clear
     * it.
     */
    private boolean show;
    private ImageView btn_go;
    private PopupWindow popupWindow;
    private LinearLayout ll_bottom;
    private Button et_comment;
    /**
     * Chapter id taken from the page address by isZan; used for the counts request, comment
     * posting and the comment-list intent.
     */
    private String docid;
    InputMethodManager imm;
    private ImageView img_comment;
    private EditText et_url;
    private EditText et_send_comment;
    private Button btn_send_comment;

    private TextView tv_dianzhan;
    /**
     * Counts from the chapter-info response are kept as strings and parsed only when a badge must
     * go up by one.
     */
    private String zan_num;
    private String fav_num;
    private String read_num;
    private TextView tv_comment_num;
    private String comment_num;

    /**
     * Setup order matters: views are bound first, then the night or theme colours are applied,
     * then the page and its counts are requested, and last the page-finished receiver and the
     * swipe detector are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contentcartoon);
        initView();
        isNight();
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is appended as-is after the prefix, so an extra such as "read?id=42&s=1"
            // yields a full page address whose first query value is the chapter id.
            url = "http://h5.comics.example/" + intent.getStringExtra("url");
            Log.i("-----contentcartoon", "url=" + url);

            // Starts the counts request before the page loads, so the badges can fill in while the
            // page is still drawing.
            isZan(url, title);
            mWebView.loadUrl(url);
        }
        // This runs after isNight, so when a theme type is stored it replaces whichever share
        // background isNight chose.
        if (!StrUtil.isEmpty(SPUtils.getSPUtil(ContentCartoonActivity.this).getString("theme_type"))) {
            btn_share.setBackgroundResource(R.drawable.theme_nomal_share);
        }
        mWebView.setVerticalScrollBarEnabled(false);
        pageFinishBroadcast = new PageFinishBroadcast();
        // Unregistered in onDestroy; each onCreate registers one receiver and each onDestroy
        // removes it.
        registerReceiver(pageFinishBroadcast, new IntentFilter("com.zz.pagefinished"));
        youHua();
    }

    /**
     * Looks up every view, wires click listeners and the comment text watcher, and installs the
     * tap-to-hide-keyboard listener. The Java bridge is added here, before any loadUrl, so page
     * script can reach the bridge methods from the first load.
     */
    private void initView() {
        rl_parent = (RelativeLayout) findViewById(R.id.contentcartoon_cartoon_rl_parent);
        rl_title = (RelativeLayout) findViewById(R.id.contentcartoon_cartoon_rl_title);
        rl_url = (RelativeLayout) findViewById(R.id.contentcartoon_cartoon_rl_url);
        tv_title = (TextView) findViewById(R.id.contentcartoon_cartoon_tv_title);
        img_back = (ImageView) findViewById(R.id.contentcartoon_cartoon_img_back);
        img_more = (ImageView) findViewById(R.id.contentcartoon_cartoon_img_more);
        img_more.setOnClickListener(this);
        img_back.setOnClickListener(this);
        btn_collect = (ImageView) findViewById(R.id.contentcartoon_radio_collect);// 收藏
        btn_share = (ImageView) findViewById(R.id.contentcartoon_radio_share);// 分享
        btn_dianzhan = (ImageView) findViewById(R.id.contentcartoon_radio_dianzhan);// 点赞

        btn_collect.setOnClickListener(this);
        tv_dianzhan = (TextView) findViewById(R.id.contentcartoon_tv_dianzan_num);
        btn_share.setOnClickListener(this);
        btn_dianzhan.setOnClickListener(this);
        et_url = (EditText) findViewById(R.id.contentcartoon_cartoon_et_url);
        btn_go = (ImageView) findViewById(R.id.contentcartoon_btn_go);// 前往按钮
        btn_go.setOnClickListener(this);
        ll_gif = (LinearLayout) findViewById(R.id.contentcartoon_cartoon_ll_gif);
        gifView = (GifView) findViewById(R.id.contentcartoon_cartoon_gif);
        // The loading animation stays visible until PageFinishBroadcast hides its container.
        gifView.setMovieResource(R.drawable.gif);

        mWebView = (HTML5WebView) findViewById(R.id.activity_contentcartoon_cartoon_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Exposes this activity to page script under the name "htmlCallAndroid"; only methods
        // marked @JavascriptInterface can be called from there.
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");

        ll_bottom = (LinearLayout) findViewById(R.id.contentcartoon_ll_bottom);
        et_comment = (Button) findViewById(R.id.contentcartoon_et_comment);
        et_comment.setOnClickListener(this);
        rl_bottom = (RelativeLayout) findViewById(R.id.content_rl_bottom_comment);
        et_send_comment = (EditText) findViewById(R.id.content_et_send_comment);
        btn_send_comment = (Button) findViewById(R.id.content_btn_send_comment);
        btn_send_comment.setOnClickListener(this);
        // This must come after setOnClickListener, because attaching a click listener makes a view
        // clickable again.
        btn_send_comment.setClickable(false);//评论框为空时发送键关着
        img_comment = (ImageView) findViewById(R.id.contentcartoon_radio_comment);
        tv_comment_num = (TextView) findViewById(R.id.contentcartoon_tv_comment_word_num);
        img_comment.setOnClickListener(this);

        et_send_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Enables the send button only while the box holds text. Clearing the box after a send
            // also runs this path, so the button turns off again.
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
        screenClick();
        getAdd = new GetAdd();
    }

    private String title;
    private String channel_id;

    /**
     * Takes the chapter id from the first query value and requests its counts. For
     * "…/read?id=42&s=1", splitting on "&" leaves "…/read?id=42", and the text after the first "="
     * is "42". If there is no "=", indexOf gives -1 and the whole first part is used. The title
     * parameter is not read.
     */
    private void isZan(String url, String title) {
        if (!StrUtil.isEmpty(url)) {
            String[] parts = url.split("&");
            docid = parts[0].substring(parts[0].indexOf("=") + 1);
            Log.d("=======-------", "docid=" + docid);
            String token = SPUtils.getSPUtil(ContentCartoonActivity.this).getString("token");
            String zanUrl = "http://api.comics.example/wap/chapter/show?chapter_id=" + docid + "&token=" + token;
            // Logs only the part before "&token" so the stored token is not written to the log.
            Log.d("=======-------", "zanUrl=" + zanUrl.split("&token")[0]);
            zanNum(zanUrl);
        }
    }

    /**
     * Toggles the title bar, address bar and bottom bar together, using the title bar's current
     * visibility as the state. Hiding also hides the comment input row. Showing does not bring
     * that row back, so the bar returns in its closed form.
     */
    private void hideTitleAndBottom() {
        if (rl_title.getVisibility() == View.VISIBLE) {
            ll_bottom.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
            rl_url.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            rl_url.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Steps back through the WebView's own history first and leaves the activity only when there
     * is no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }

    }

    // 优化向右滑动退出功能
    private void youHua() {
        // Only onDown and onFling do anything; the other callbacks return false so they do not
        // claim the touch.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // While the keyboard is up, a touch on the page hides it and returns true. The
                // touch listener then consumes that down event, so the page does not also react to
                // that tap.
                boolean isShow = false;
                if (show) {
                    handler.sendEmptyMessage(10);
                    show = false;
                    isShow = true;
                }
                return isShow;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // e1.getX() 是开始的坐标
                if ((e1.getX() < 100) && (e2.getX() - e1.getX() > verticalMinDistance)
                        && (Math.abs(velocityX) > minVelocity)) {
                    finish();
                }

                // Always returns false, so a fling that closes the screen is still passed on to
                // the WebView.
                return false;
            }

        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the WebView sees the event; true only
                // comes from onDown while the keyboard is shown.
                return gestureDetector.onTouchEvent(event);
            }
        });
        mWebView.setLongClickable(true);
    }

    /**
     * Moves work onto the main thread. The bridge methods run on the WebView's script thread, and
     * network callbacks may also run off the main thread. Each case is one message code, sent by
     * the bridge methods, zanNum or the send paths.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideTitleAndBottom();
                    // After the bars toggle, asks the page to resize itself 10 ms later, once the
                    // new layout has had a chance to apply.
                    handler.sendEmptyMessageDelayed(7, 10);
                    break;
                case 1:
                    // This code expects the page address as a String in obj.
                    mWebView.loadUrl((String) msg.obj);
                    break;
                case 2:
                    // The chapter is already liked on the server: show the like button as pressed
                    // and block a second like.
                    btn_dianzhan.setSelected(true);
                    btn_dianzhan.setClickable(false);
                    break;
                case 3:
                    // Null or empty counts leave the badge as it is. "0" hides the badge, and any
                    // other value is shown as given.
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
                    // Shows the address and title that giveUrl saved; it must run on the main
                    // thread because it touches views.
                    et_url.setText(urlOri);
                    tv_title.setText(titletv);
                    break;
                case 7:
                    mWebView.loadUrl("javascript:autoSize()");
                    break;
                case 8:
                    // Counts one new comment. For example, "3" becomes "4", and that value is
                    // saved back into comment_num so the next comment counts from 4. With no known
                    // count the badge shows "1". obj must carry the String shown in the toast.
                    if (!StrUtil.isEmpty(comment_num)) {
                        int num = Integer.parseInt(comment_num);
                        num = num + 1;
                        comment_num = num + "";
                        tv_comment_num.setVisibility(View.VISIBLE);
                        tv_comment_num.setText(comment_num);
                    } else {
                        tv_comment_num.setVisibility(View.VISIBLE);
                        tv_comment_num.setText("1");
                    }

                    Toast.makeText(ContentCartoonActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    hideSoftInput();
                    break;
                case 11:
                    // Reloads the address built in onCreate, not the page's current address.
                    mWebView.loadUrl(url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each branch first sends its behaviour event to the analytics helpers, then acts. Several
     * actions are delegated to page functions called through "javascript:" URLs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contentcartoon_cartoon_img_back:
                // 发送用户行为信息
                getAdd.sendUserMessage(ContentCartoonActivity.this, "11");
                Net.sendUM(ContentCartoonActivity.this, "cotent_img_back", 6);
                finish();
                break;
            case R.id.contentcartoon_cartoon_img_more:
                getAdd.sendUserMessage(ContentCartoonActivity.this, "38");
                Net.sendUM(ContentCartoonActivity.this, "cotent_img_more", 7);
                clickMore(v);
                break;

            case R.id.contentcartoon_btn_go:
                getAdd.sendUserMessage(ContentCartoonActivity.this, "43");
                Net.sendUM(ContentCartoonActivity.this, "content_btn_go", 13);
                // urlOri stays null until the page calls giveUrl, so the button does nothing until
                // then.
                if (urlOri == null) {//网页还没回传地址
                    break;
                }
                Intent intent = new Intent();
                // Hands the page's own address to whatever app handles ACTION_VIEW for it, usually
                // a browser.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(urlOri);
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.contentcartoon_et_comment:
                Net.sendUM(ContentCartoonActivity.this, "contentcartoon_et_comment", 69);
                showSoftInput();
                break;
            case R.id.contentcartoon_radio_comment:
                Net.sendUM(ContentCartoonActivity.this, "contentcartoon_radio_comment", 71);
                mWebView.loadUrl("javascript:openComment()");
                break;
            case R.id.contentcartoon_radio_collect:
                // 发送用户行为信息
                getAdd.sendUserMessage(ContentCartoonActivity.this, "39");
                Net.sendUM(ContentCartoonActivity.this, "content_radio_collect", 10);
                // Marks the button before calling the page, so later taps do nothing; there is no
                // path here that undoes a favourite.
                if (!btn_collect.isSelected()) {
                    btn_collect.setSelected(true);
                    btn_collect.setClickable(false);
                    mWebView.loadUrl("javascript:appFav()");
                }
                break;
            case R.id.contentcartoon_radio_dianzhan:
                // 发送用户行为信息
                getAdd.sendUserMessage(ContentCartoonActivity.this, "40");
                Net.sendUM(ContentCartoonActivity.this, "content_radio_dianzhan", 12);
                if (!btn_dianzhan.isSelected()) {
                    mWebView.loadUrl("javascript:appLike()");
                    btn_dianzhan.setSelected(true);
                    btn_dianzhan.setClickable(false);
                    // Raises only the displayed number and leaves zan_num unchanged. For example,
                    // zan_num "7" shows "8". With no known count it shows "1".
                    if (!StrUtil.isEmpty(zan_num)) {
                        int num = Integer.parseInt(zan_num);
                        num = num + 1;
                        tv_dianzhan.setVisibility(View.VISIBLE);
                        tv_dianzhan.setText(num + "");
                    } else {
                        tv_dianzhan.setVisibility(View.VISIBLE);
                        tv_dianzhan.setText("1");
                    }
                }

                break;
            case R.id.contentcartoon_radio_share:
                // 发送用户行为信息
                getAdd.sendUserMessage(ContentCartoonActivity.this, "41");
                Net.sendUM(ContentCartoonActivity.this, "content_radio_share", 11);
                // Sharing is started by the page, which is expected to call back into showShare
                // with the title, image, text and address.
                mWebView.loadUrl("javascript:shareContent()");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.content_btn_send_comment:
                Net.sendUM(ContentCartoonActivity.this, "content_btn_send_comment", 70);
                HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
                String token = SPUtils.getSPUtil(ContentCartoonActivity.this).getString("token");
                Log.i("-------", "--------et_send_comment" + et_send_comment.getText().toString());
                // Posts the comment for this chapter with the stored token and passes the handler
                // along. Message 8 is the case here that reads a result text from obj and raises
                // the comment badge.
                httpRequestUtils.sentToComment(docid, "chapter", et_send_comment.getText().toString(), token, handler);
                hideSoftInput();
                // Clearing the box triggers the text watcher, which switches the send button off
                // again.
                et_send_comment.setText("");
                break;
            case R.id.dialog_more_share:
                getAdd.sendUserMessage(ContentCartoonActivity.this, "41");
                Net.sendUM(ContentCartoonActivity.this, "dialog_more_share", 8);
                // Same action as the bottom-bar share button, reached through the "more" popup.
                mWebView.loadUrl("javascript:shareContent()");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.dialog_more_jubao:
                // 发送用户行为信息
                getAdd.sendUserMessage(ContentCartoonActivity.this, "42");
                Net.sendUM(ContentCartoonActivity.this, "dialog_more_jubao", 9);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Reporting opens the feedback screen of the analytics library rather than a page
                // action.
                FeedbackAgent agent = new FeedbackAgent(ContentCartoonActivity.this);
                agent.startFeedbackActivity();
                break;

            default:
                break;
        }

    }

    /**
     * Swaps the bottom bar for the comment input row and asks for the keyboard. The result is kept
     * in show so the next touch on the page can close the keyboard.
     */
    private void showSoftInput() {
        rl_bottom.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.GONE);
        et_send_comment.requestFocus();
        et_send_comment.setFocusable(true);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        show = imm.showSoftInput(et_send_comment, 0);
        Log.i("-------", "---------show=" + show);
    }

    /**
     * Reverses showSoftInput. It can run before showSoftInput ever did, from the window touch
     * listener, so the input manager is fetched here when still null.
     */
    private void hideSoftInput() {
        rl_bottom.setVisibility(View.GONE);
        et_send_comment.requestFocus();
        et_send_comment.setFocusable(true);
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        boolean hide = imm.hideSoftInputFromWindow(et_send_comment.getWindowToken(), 0);
        Log.i("-------", "---------hide=" + hide);
        ll_bottom.setVisibility(View.VISIBLE);
        show = false;
    }

    /**
     * Any touch that reaches the window's root view closes the comment input. Returning false lets
     * the touch carry on to its normal handling.
     */
    private void screenClick() {
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
    }

    /**
     * Session tracking for the analytics agent; each onResume call pairs with the onPause call
     * below.
     */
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

    /**
     * Destroys the WebView and removes the receiver registered in onCreate. Leaving the receiver
     * registered would keep a reference to this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("------", "onDestroy=====");
        if (mWebView != null) {
            mWebView.destroy();
        }
        unregisterReceiver(pageFinishBroadcast);
    }

    /**
     * Listens for the "com.zz.pagefinished" broadcast and hides the loading animation once a
     * sender reports the page finished. Intents without the flag, or with it false, change
     * nothing.
     */
    class PageFinishBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("--------ContentCartoon", "---刷新");
            if (intent != null) {
                boolean finished = intent.getBooleanExtra("pagefinished", false);
                if (finished) {
                    ll_gif.setVisibility(View.GONE);
                }
            }
        }

    }

    // 漫画隐藏  点击屏幕
    @JavascriptInterface
    public void cartoonClick() {
        // A tap on a comic page toggles the bars through message 5, without the resize step that
        // fullScreenImg adds.
        Log.i("------", "漫画隐藏=");
        handler.sendEmptyMessage(5);
    }

    //    壁纸 全屏
    @JavascriptInterface
    public void fullScreenImg() {
        Log.i("------", "壁纸全屏=");
        // Message 0 toggles the bars and then asks the page to resize through message 7.
        handler.sendEmptyMessage(0);
    }

    //    漫画 totle_comic_read_clickNextBtn
    @JavascriptInterface
    public void totle_comic_read_clickNextBtn() {
        Log.i("--------", "======totle_comic_read_clickNextBtn");
        Net.sendUM(ContentCartoonActivity.this, "totle_comic_read_clickNextBtn", 58);
    }

    //    重新加载 reload
    @JavascriptInterface
    public void reload() {
        Log.i("------", "重新加载=");
        // Bridge calls run off the main thread, so the reload goes through the handler.
        handler.sendEmptyMessage(11);

    }

    //    visitDetails 各链接
    @JavascriptInterface
    public void visitDetails(String url) {
        // Starts a new instance of this screen for ordinary links. Addresses containing "comment"
        // go to the comment list instead, carrying this chapter's docid and the type "chapter".
        // The raw link is added as the "url" extra in both cases.
        Log.i("------", "阅读漫画=" + "http://h5.comics.example/" + url);
        Intent intent = new Intent(this, ContentCartoonActivity.class);//评论以外的链接在漫画页打开
        if (url.contains("comment")) {

            intent.setClass(ContentCartoonActivity.this, CommentListActivity.class);
            intent.putExtra("docid", docid);
            intent.putExtra("type", "chapter");
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    //      giveUrl url地址回传给Android
    @JavascriptInterface
    public void giveUrl(String url, String title) {
        Log.i("------", "giveUrl=" + url + ",title=" + title);
        // Saves the page's address and title for the go button and the address bar; message 6 then
        // shows them on the main thread.
        urlOri = url;
        titletv = title;
        // 将title  和url传过去
        handler.sendEmptyMessage(6);
    }

    /**
     * Builds a fresh popup under the "more" icon on each tap. Its share and report buttons route
     * back to onClick, which dismisses the popup through the popupWindow field.
     */
    private void clickMore(View v) {
        LayoutInflater inflater = LayoutInflater.from(ContentCartoonActivity.this);
        View view = inflater.inflate(R.layout.dialog_cotent_more, null);// 内容界面
        Button btn_share = (Button) view.findViewById(R.id.dialog_more_share);
        Button btn_jubao = (Button) view.findViewById(R.id.dialog_more_jubao);

        //设置监听
        btn_share.setOnClickListener(this);
        btn_jubao.setOnClickListener(this);

        //参数:View是PopupWindow中显示的内容，后两个是控制宽度长度
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with outside touch enabled closes when the user taps anywhere else.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow点击外部区域后可以消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v, 10, 10);
    }

    /*
        showShare  分享
        title      分享的标题
        imgurl     分享图片的url
        url        分享内容的url
         */
    @JavascriptInterface
    public void showShare(String title, String imgurl, String des, String url) {
        // Strips "&token" and everything after it before sharing, so "…?id=42&token=abc" is shared
        // as "…?id=42". One address is used as the title link, content link and site link.
        Log.i("=------", "title=" + title + "  imgurl=" + imgurl + "   url=" + url.split("&token")[0]);
        String URL = url.split("&token")[0];
        Log.i("=------", "截取token后的url=" + URL);
        // The share SDK is initialised on every share call, just before the share panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(URL);
        oks.setText(des);
        oks.setImageUrl(imgurl);  //图片url
        oks.setUrl(URL);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(URL);
        //启动分享GUI
        oks.show(this);
    }

    /**
     * POSTs to the chapter-info address and reads data.chapter for four counts. zan_info and
     * fav_info are optional objects, and in each the key "chapter_" plus docid equal to 1 means
     * liked or favourited. Any missing count or key throws JSONException, which skips all later
     * messages, including the badge update in message 3. A failed request only logs.
     */
    private void zanNum(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                String result = (String) objectResponseInfo.result;
                Log.i("-------", "result======" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject doc = data.getJSONObject("chapter");
                    zan_num = doc.getString("zan_num");
                    fav_num = doc.getString("fav_num");
                    read_num = doc.getString("read_num");
                    comment_num = doc.getString("comment_num");
                    JSONObject zanInfo = data.optJSONObject("zan_info");
                    if (zanInfo != null) {
                        int zan = zanInfo.getInt("chapter_" + docid);
                        if (zan == 1) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                    JSONObject fav = data.optJSONObject("fav_info");
                    if (fav != null) {
                        int zan = fav.getInt("chapter_" + docid);
                        if (zan == 1) {
                            handler.sendEmptyMessage(4);
                        }
                    }
                    // Sent last, after the count fields are written, so the badge update reads the
                    // values from this response.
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

    //     主题切换
    private void themeChange(String theme_type) {
        switch (theme_type) {
            case "0":
                break;
            case "1":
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
            case "5":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_green_title_background));
                ll_bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bottom_background));
                btn_dianzhan.setBackgroundResource(R.drawable.theme_comment_dianzhan_green);
                btn_collect.setBackgroundResource(R.drawable.theme_comment_collect_green);
                btn_go.setBackgroundResource(R.drawable.theme_go_green);
                break;
            case "6":
                break;
            default:
                break;
        }
        btn_share.setBackgroundResource(R.drawable.theme_comment_share);
        img_comment.setBackgroundResource(R.drawable.theme_comment_word);
        et_comment.setBackgroundResource(R.drawable.content_comment);
    }

    //     夜间模式
    private void night() {
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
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
     * Chooses the night palette when the stored "night" value is "open", otherwise the stored
     * theme (default "0"). The page is also told the mode through changeNight.
     */
    private void isNight() {
        String night = SPUtils.getSPUtil(ContentCartoonActivity.this).getString("night", "");
        if (!StrUtil.isEmpty(night) && "open".equals(night)) {
            night();
            mWebView.loadUrl("javascript:changeNight('open')");
        } else {
            themeChange(SPUtils.getSPUtil(ContentCartoonActivity.this).getString("theme_type", "0"));
            mWebView.loadUrl("javascript:changeNight('close')");
        }
    }

    //     分频道阅读量
    private void chinnelCount(String url) {
        if (url.contains("details1")) {
            count = SPUtils.getSPUtil(ContentCartoonActivity.this).getInt("details1");
            SPUtils.getSPUtil(ContentCartoonActivity.this).putInt("details1", count + 1);
        } else if (url.contains("details2")) {
            count = SPUtils.getSPUtil(ContentCartoonActivity.this).getInt("details2");
            SPUtils.getSPUtil(ContentCartoonActivity.this).putInt("details2", count + 1);
        } else if (url.contains("details3")) {
            count = SPUtils.getSPUtil(ContentCartoonActivity.this).getInt("details3");
            SPUtils.getSPUtil(ContentCartoonActivity.this).putInt("details3", count + 1);
        } else if (url.contains("details4")) {
            count = SPUtils.getSPUtil(ContentCartoonActivity.this).getInt("details4");
            SPUtils.getSPUtil(ContentCartoonActivity.this).putInt("details4", count + 1);
        } else if (url.contains("details5")) {
            count = SPUtils.getSPUtil(ContentCartoonActivity.this).getInt("details5");
            SPUtils.getSPUtil(ContentCartoonActivity.this).putInt("details5", count + 1);
        } else if (url.contains("details6")) {
            count = SPUtils.getSPUtil(ContentCartoonActivity.this).getInt("details6");
            SPUtils.getSPUtil(ContentCartoonActivity.this).putInt("details6", count + 1);
        }
    }
}
