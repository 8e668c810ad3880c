/*
 * Handles the WebView's fullscreen video requests by swapping two parts of the activity layout.
 * onShowCustomView hides the normal content and puts the video view into the video container;
 * onHideCustomView reverses this and tells the WebView through its callback. isVideoFullscreen,
 * videoView and videoViewCallback carry the state between the two calls, and an optional listener
 * hears each switch. onBackPressed lets the activity leave fullscreen from the back key.
 */
package com.zalriren.mrhf.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * 视频全屏：显示时把视频放进videoLayout并隐藏其余界面，退出时还原
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * The listener is told true on entering fullscreen and false on leaving it.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Layout shown normally and hidden while a video is fullscreen.
     */
    private View activityNonVideoView;
    /**
     * Container that receives the fullscreen video view.
     */
    private ViewGroup activityVideoView;
    private View loadingView;
    private boolean isVideoFullscreen;
    private View videoView;
    /**
     * Kept so the WebView can be told when the video view has been removed.
     */
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        // The video view fills the container.
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with no matching show, or a repeated hide, changes nothing.
        if (!isVideoFullscreen) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Tells the WebView that the custom view is gone.
            videoViewCallback.onCustomViewHidden();
        }
        isVideoFullscreen = false;
        // Cleared so the removed view and its callback are no longer held.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // When a loading view was given it is shown while the video loads; otherwise
        // WebChromeClient's default is used.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * 全屏时返回键退出全屏
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            // true tells the caller that the back press was used up; false lets it do its normal
            // back handling.
            return true;
        }
        return false;
    }
}
