// A small working replacement of the xUtils HTTP client: real HTTP through HttpURLConnection
// on a worker thread, callbacks on the main thread (the work is done in HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    // 结果为应答体的字符串
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return new HttpHandler<T>(method, url, params, null, false, callBack);
    }

    // 下载到 target, autoResume 时续传已有的文件; autoRename 在这里不用
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target, autoResume, callBack);
    }
}
