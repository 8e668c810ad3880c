/*
 * Shows one channel: the url from the fragment arguments loads into a WebView, with an animated
 * loader until a page-finished broadcast arrives. Page script calls visitDetails to open a detail
 * page. Two receivers registered in onCreateView and released in onDestroyView listen for the
 * page-finished signal and for requests to run closeDialog() or closeMusic() in the page. The
 * detail page is started from the host activity with request code 20, and any result delivered
 * here reloads the page.
 */
package com.zalriren.mrhf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.ContentActivity;
import com.zalriren.mrhf.view.GifView;
import com.zalriren.mrhf.view.HTML5WebView;

/**
 * 频道页：用webview显示频道列表
 */
public class FragmentMainVP extends Fragment {
    private Context mContext;
    private HTML5WebView mWebView;
    private LinearLayout ll_gif;
    private String url;
    private String title;
    private PageFinishBroadcast pageFinishBroadcast;
    private FragmentPageFinish fragmentPageFinish;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for registering receivers and building intents; it is set in onAttach, before
        // onCreateView uses it.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_vp, null);
        // Whoever creates the fragment must set arguments containing "url" and "title"; without
        // them the next lines fail.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        title = bundle.getString("title");
        ll_gif = (LinearLayout) view.findViewById(R.id.fragment_main_vp_ll_gif);
        GifView gifView = (GifView) view.findViewById(R.id.fragment_main_vp_gif);
        gifView.setMovieResource(R.drawable.gif);
        mWebView = (HTML5WebView) view.findViewById(R.id.fragment_main_vp_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        //添加js交互接口类，别名htmlCallAndroid
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");
        Log.i("-----mainvp", "url=" + url);
        // Not encoded or checked; the url is loaded exactly as given in the arguments.
        mWebView.loadUrl(url);
        pageFinishBroadcast = new PageFinishBroadcast();
        // Both actions are global, so every live FragmentMainVP receives each broadcast; one page
        // finishing hides the loader on all of them.
        mContext.registerReceiver(pageFinishBroadcast, new IntentFilter("com.zz.pagefinished"));
        fragmentPageFinish = new FragmentPageFinish();
        mContext.registerReceiver(fragmentPageFinish, new IntentFilter("com.zz.fragment.pagefinish"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FragmentMainVP");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragmentMainVP");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the registrations in onCreateView; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        mContext.unregisterReceiver(pageFinishBroadcast);
        mContext.unregisterReceiver(fragmentPageFinish);
        mWebView.destroy();
    }

    /**
     * 详情页返回（请求码20）时刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result delivered to this fragment, whatever the request and result codes.
        mWebView.reload();
    }

    /**
     * 打开详情页，由MainActivity把返回交给FragmentMain
     */
    @JavascriptInterface
    public void visitDetails(String url) {
        // Called on the WebView's bridge thread; the title comes from the fragment arguments, not
        // from the page.
        Log.i("------", "js传过来的url=" + url);
        Intent intent = new Intent(mContext, ContentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Started from the activity, so the result reaches the activity's onActivityResult first;
        // code 20 marks it as this detail page.
        getActivity().startActivityForResult(intent, 20);
    }

    class PageFinishBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("pagefinished", false)) {
                ll_gif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关闭网页中的弹窗或音乐
     */
    class FragmentPageFinish extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both flags may be set in one intent, in which case both page functions run,
            // closeDialog first.
            if (intent.getBooleanExtra("closeDialog", false)) {
                // A javascript: URL runs the named function inside the current page; it has no
                // effect unless the page defines it.
                mWebView.loadUrl("javascript:closeDialog()");
            }
            if (intent.getBooleanExtra("closeMusic", false)) {
                mWebView.loadUrl("javascript:closeMusic()");
            }
        }
    }
}
