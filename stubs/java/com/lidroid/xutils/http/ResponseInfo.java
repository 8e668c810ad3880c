// Part of a small working replacement of the xUtils HTTP client: the result of a request
// (the body as a String for send, the File for download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
