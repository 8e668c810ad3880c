// Part of a small working replacement of the xUtils HTTP client: the callbacks of a request,
// called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    // 下载进度, 需要时覆盖
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
