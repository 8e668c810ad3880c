package com.zalriren.mrhf.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 开启JavaScript的WebView，页面加载完成时发送广播com.zz.pagefinished
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 通知界面隐藏加载动画
                Intent intent = new Intent("com.zz.pagefinished");
                intent.putExtra("pagefinished", true);
                context.sendBroadcast(intent);
            }
        });
    }
}
