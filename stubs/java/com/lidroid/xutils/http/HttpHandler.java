// Part of a small working replacement of the xUtils HTTP client: one request, run with
// HttpURLConnection on its own worker thread; its callbacks are posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> {

    /**
     * Only CANCELLED exists here, and nothing reads it; xUtils's handler also has states such as
     * started, loading, failure and success.
     */
    public enum State {
        CANCELLED
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    // target 为 null 时结果是应答体的字符串, 否则下载到 target
    public HttpHandler(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                       final String target, final boolean autoResume, RequestCallBack<T> callBack) {
        this.callBack = callBack;
        // Each request starts a thread of its own here, instead of running on xUtils's shared
        // executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(method, url, params, target, autoResume);
            }
        }).start();
    }

    // 停止传输, 之后不再回调
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void request(HttpRequest.HttpMethod method, String url, RequestParams params, String target, boolean autoResume) {
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method.name());
            File file = target == null ? null : new File(target);
            long start = autoResume && file.exists() ? file.length() : 0;
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = params == null ? new byte[0] : params.toBytes();
                if (params != null) {
                    conn.setRequestProperty("Content-Type", params.contentType());
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            final int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                final String msg = conn.getResponseMessage();
                conn.disconnect();
                failure(new HttpException(code, msg), msg);
                return;
            }
            InputStream in = conn.getInputStream();
            if (file == null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body, 0, -1);
                success((T) new String(body.toByteArray(), "UTF-8"));
                return;
            }
            // 206 时接在已有的文件后面, 否则从头写
            if (code != 206) {
                start = 0;
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long length = conn.getContentLengthLong();
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                copy(in, out, start, length < 0 ? -1 : start + length);
            } finally {
                out.close();
            }
            success((T) file);
        } catch (final IOException e) {
            failure(new HttpException(0, e.toString()), e.toString());
        }
    }

    private void copy(InputStream in, OutputStream out, long current, final long total) throws IOException {
        try {
            byte[] buf = new byte[8192];
            long last = 0;
            int n;
            while (!cancelled && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (total >= 0 && (now - last >= 500 || current == total)) {
                    last = now;
                    final long cur = current;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // This stub reports progress only while reading a response whose
                            // length is known, and never while uploading, so isUploading is always
                            // false; xUtils also reports upload progress.
                            callBack.onLoading(total, cur, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private void success(final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void failure(final HttpException e, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
