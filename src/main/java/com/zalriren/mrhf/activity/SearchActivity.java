/*
 * Shows the search page in a WebView, passing the stored token as a query parameter, and covers it
 * with an animated loader until a page-finished broadcast arrives. Page script calls visitDetails
 * through the "htmlCallAndroid" bridge to open a chosen result in ContentActivity with the title
 * "搜索". The receiver registered in onCreate and the WebView are both released in onDestroy.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.view.GifView;
import com.zalriren.mrhf.view.HTML5WebView;

/**
 * 搜索页
 */
public class SearchActivity extends Activity {
    private HTML5WebView mWebView;
    private LinearLayout ll_gif;
    private PageFinishBroadcast pageFinishBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ll_gif = (LinearLayout) findViewById(R.id.search_ll_gif);
        GifView gifView = (GifView) findViewById(R.id.search_gif);
        gifView.setMovieResource(R.drawable.gif);
        mWebView = (HTML5WebView) findViewById(R.id.search_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Only methods marked @JavascriptInterface, here visitDetails, are callable from page
        // script under this name.
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");
        String token = SPUtils.getSPUtil(this).getString("token");
        // The token is appended as it is, without URL encoding.
        mWebView.loadUrl("http://h5.app.example/search.html?token=" + token);
        pageFinishBroadcast = new PageFinishBroadcast();
        // The receiver is registered on the activity, so the unregisterReceiver call in onDestroy
        // has to stay paired with this line.
        registerReceiver(pageFinishBroadcast, new IntentFilter("com.zz.pagefinished"));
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

    @JavascriptInterface
    public void visitDetails(String url) {
        Log.i("------", "搜索结果url=" + url);
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "搜索");
        startActivity(intent);
    }

    /**
     * The action is global, so every live listener on "com.zz.pagefinished" reacts to the same
     * broadcast.
     */
    class PageFinishBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loader is hidden only when the extra is true; a broadcast without the extra
            // leaves it showing.
            if (intent.getBooleanExtra("pagefinished", false)) {
                ll_gif.setVisibility(View.GONE);
            }
        }
    }
}
