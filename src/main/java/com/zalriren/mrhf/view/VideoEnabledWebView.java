/*
 * A WebView that turns JavaScript on in both constructors, the one used from code and the one used
 * when inflated from a layout.
 */
package com.zalriren.mrhf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 播放视频的WebView，全屏由VideoEnabledWebChromeClient处理
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
