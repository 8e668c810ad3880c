/*
 * A WebView with JavaScript on that sends a broadcast each time a page finishes loading. Only the
 * app's own pages load inside it; any other link is handed to an outside activity with
 * ACTION_VIEW.
 */
package com.zalriren.mrhf.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 开启JavaScript的WebView，页面加载完成时发送广播com.zz.pagefinished；只在自己里打开应用自己的页面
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
                // Receivers read this boolean extra.
                intent.putExtra("pagefinished", true);
                context.sendBroadcast(intent);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isOwnPage(url)) {
                    // Returning false lets the WebView load the url itself.
                    return false;
                }
                // 带js接口的WebView只打开应用自己的页面，别的链接交给浏览器
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true tells the WebView the link was handled, so it does not load it.
                return true;
            }
        });
    }

    /**
     * 应用自己的页面（h5.app.example、app.example、h5.comics.example）
     */
    public static boolean isOwnPage(String url) {
        // matches needs the whole url to fit, so only http urls on those three hosts with a slash
        // after the host count; https links, or a bare host without the slash, are opened outside.
        return url.matches("http://(h5\\.app|app|h5\\.comics)\\.example/.*");
    }
}
