/*
 * Shows a web page in an HTML5WebView under a native title bar and lets the page's script call
 * back into the app through the methods marked @JavascriptInterface. The page address is the fixed
 * base plus the "url" extra, and the title text comes from the "title" extra. Those script
 * callbacks may store login data, reload the page or pick a theme. Work that touches the web view
 * or views is posted to the handler instead of being done in the callback. The title colour comes
 * from the stored "night" and "theme_type" values in SPUtils, and a new theme choice is saved and
 * broadcast with action "com.changeTheme".
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.ClickBean;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.HomeUrl;
import com.zalriren.mrhf.utils.RightFinish;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;
import com.zalriren.mrhf.view.HTML5WebView;

public class ChangeThemeActivity extends Activity {
    private HTML5WebView mWebView;
    private String url;
    private String title;
    private TextView tv_title;
    private RelativeLayout rl_title;
    /**
     * Set by changeTheme and read later by handler case 1, so it holds the most recently chosen
     * theme code.
     */
    private String theme_type;

    /**
     * Script callbacks run on a WebView background thread, so they send message codes here to
     * reach the UI thread: 1 applies a theme just chosen, and 11 reloads the current url.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // changeTheme has just stored night as "close", so the page is told to leave
                    // night mode before the title is recoloured.
                    mWebView.loadUrl("javascript:changeNight('close')");
                    themeChange(theme_type);
                    break;
                case 11:
                    mWebView.loadUrl(url);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changetheme);

        initView();

        // Runs before the page url is loaded, applying either the night colours or the stored
        // theme to the title bar.
        isNight();

        Intent intent = getIntent();
        if (intent != null) {
            // The "url" extra is a path relative to the fixed base; a missing extra is null, and
            // string concatenation turns it into the text "null".
            url = "http://app.example/" + intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            Log.i("-----ChangeTheme", "url=" + url + "  title=" + title);
            tv_title.setText(title);
            mWebView.loadUrl(url);
        }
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
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initView() {
        mWebView = (HTML5WebView) findViewById(R.id.activity_read_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Exposes every @JavascriptInterface method of this activity to page script under the name
        // "htmlCallAndroid".
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");


        rl_title = (RelativeLayout) findViewById(R.id.changetheme_rl_title);
        tv_title = (TextView) findViewById(R.id.changetheme_tv_title);
        ImageView img_back = (ImageView) findViewById(R.id.changetheme_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RightFinish.getInstance().youHua(this, mWebView, false, handler);
    }

    /**
     * 获取设备id
     */
    @JavascriptInterface
    public String getimei() {
        // Builds a ClickBean from GetAdd.getPhone for this activity and returns its getImei value
        // to the page.
        GetAdd getAdd = new GetAdd();
        ClickBean clickBean = getAdd.getPhone(ChangeThemeActivity.this);
        Log.i("-----------", "---clickBean.getImei()=" + clickBean.getImei());

        return clickBean.getImei();
    }

    @JavascriptInterface
    public String getApp() {
        Log.i("-------", "--------getApp=" + HomeUrl.APP_ID);
        return HomeUrl.APP_ID;
    }

    @JavascriptInterface
    public void giveMeFive(String tel, String pass) {
        Log.i("-------", "--------giveMeFive");
        // Saves tel under "user" and the StrUtil.sha256 digest of pass under "password", sets
        // "logined" to true, then closes the screen.
        SPUtils.getSPUtil(ChangeThemeActivity.this).putString("user", tel);
        SPUtils.getSPUtil(ChangeThemeActivity.this).putString("password", StrUtil.sha256(pass));
        SPUtils.getSPUtil(this).putBoolean("logined", true);
        finish();
    }

    @JavascriptInterface
    //webview重新加载
    public void reload() {
        Log.i("------", "重新加载=");
        // loadUrl must run on the UI thread, so the reload is sent as message 11.
        handler.sendEmptyMessage(11);
    }
    /**
     * 切换主题背景色
     *
     */
    @JavascriptInterface
    public void changeTheme(String type) {
        Log.i("---------", "changeTheme-----" + type);
        theme_type = type;
        // Storing "close" under "night" means a theme choice always turns night mode off for later
        // screens.
        SPUtils.getSPUtil(ChangeThemeActivity.this).putString("theme_type", type);
        SPUtils.getSPUtil(ChangeThemeActivity.this).putString("night", "close");
        Intent intent = new Intent();
        intent.setAction("com.changeTheme");
        intent.putExtra("type", type);
        // Any receiver registered for "com.changeTheme" gets the new code in the "type" extra.
        sendBroadcast(intent);
        handler.sendEmptyMessage(1);
    }

    private void themeChange(String type) {
        // Codes "1" to "5" pick a title colour; "6" and any other code leave the background
        // unchanged, so the default "0" from isNight keeps the layout's own colour.
        switch (type) {
            case "1":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_red_title_background));
                break;
            case "2":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_zl_title_background));
                break;
            case "3":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_blue_title_background));
                break;
            case "4":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_brown_title_background));
                break;
            case "5":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .theme_green_title_background));
                break;
            case "6":
                break;
        }
    }

    private void isNight() {
        String night = SPUtils.getSPUtil(ChangeThemeActivity.this).getString("night", "");
        // Only the exact value "open" selects night colours; a missing value (default "") or
        // anything else takes the theme path.
        if (!StrUtil.isEmpty(night) && "open".equals(night)) {
            mWebView.loadUrl("javascript:changeNight('open')");
            mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
            rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        } else {
            mWebView.loadUrl("javascript:changeNight('close')");
            themeChange(SPUtils.getSPUtil(this).getString("theme_type", "0"));
        }
    }

}
