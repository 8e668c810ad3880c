/*
 * Shows the user-centre page in a WebView with the stored token and, below it, a list of download
 * records from UnloadDao. The list is rebuilt in onResume and again whenever the hidden fragment
 * is shown, because showing a hidden fragment does not call onResume. Page script calls
 * visitDetails to open a collected item in MyCollectActivity, and changeNight to store the
 * night-mode setting and broadcast a theme change.
 */
package com.zalriren.mrhf.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.MyCollectActivity;
import com.zalriren.mrhf.adapter.DownloadAdapter;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.view.HTML5WebView;

/**
 * 我的：用户中心网页，下面是下载列表
 */
public class FragmentMy extends Fragment {
    private Context mContext;
    private HTML5WebView mWebView;
    private ListView lv_download;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        mWebView = (HTML5WebView) view.findViewById(R.id.fragment_my_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");
        String token = SPUtils.getSPUtil(mContext).getString("token");
        // The token is appended without URL encoding.
        mWebView.loadUrl("http://h5.app.example/user_center.html?token=" + token);
        lv_download = (ListView) view.findViewById(R.id.fragment_my_lv_download);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FragmentMy");
        showDownloads();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragmentMy");
    }

    //切换到本页时刷新下载列表
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showDownloads();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView.destroy();
    }

    //适配器只在构造时分类，刷新即换新的适配器
    private void showDownloads() {
        // Each call reads every record again and builds a new DownloadAdapter from them.
        lv_download.setAdapter(new DownloadAdapter(mContext, new UnloadDao(mContext).findAll()));
    }

    @JavascriptInterface
    public void visitDetails(String url, String title) {
        Log.i("------", "js传过来的url=" + url + ",title=" + title);
        Intent intent = new Intent(mContext, MyCollectActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * 夜间模式开关，参数open或close
     */
    @JavascriptInterface
    public void changeNight(String night) {
        // Any value other than "open", including null, is stored as "close".
        SPUtils.getSPUtil(mContext).putString("night", "open".equals(night) ? "open" : "close");
        // The setting is written before this broadcast is sent, so listeners on "com.changeTheme"
        // can read the "night" value back from SPUtils.
        mContext.sendBroadcast(new Intent("com.changeTheme"));
    }
}
