// Part of a small working replacement of the xUtils HTTP client: a form body,
// url-encoded in its charset.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    private final String charset;
    private final StringBuilder body = new StringBuilder();

    public RequestParams(String charset) {
        this.charset = charset;
    }

    /**
     * Only text body fields exist here; xUtils's version also takes files, headers and
     * query-string parameters.
     */
    public void addBodyParameter(String name, String value) {
        try {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(name, charset)).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    byte[] toBytes() throws UnsupportedEncodingException {
        return body.toString().getBytes(charset);
    }

    String contentType() {
        return "application/x-www-form-urlencoded; charset=" + charset;
    }
}
