/*
 * Posts comments and replies to a remote comment API with xUtils HttpUtils. The token goes in the
 * query string and the fields go in the form body. Both methods run asynchronously. On success
 * each parses the body as JSON, reads its message field and sends that string to the caller's
 * Handler in a Message with what 8. On failure or unparsable JSON they only log, so the Handler
 * receives nothing.
 */
package com.zalriren.mrhf.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtils {

    public  void sentToComment(String id,String type,String content,String token,final Handler handler){
        Log.i("-------","-------id="+id+",type="+type+",content="+content);
        String url="http://api.service.example/wap/comment/send?token="+token;
        // Logs the URL only up to the '?', leaving the token out of the log.
        Log.i("------------","------url="+url.substring(0,url.indexOf('?')));
        // Body parameters are encoded as UTF-8.
        RequestParams rm=new RequestParams("utf-8");
        rm.addBodyParameter("object_id",id);
        rm.addBodyParameter("object_type",type);
        rm.addBodyParameter("content",content);
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,url,rm,new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The callback is typed Object, so this cast relies on xUtils delivering the body
                // as a String.
                String result= (String) responseInfo.result;
                Log.i("---------","------评论"+result);
                try {
                    JSONObject json=new JSONObject(result);
                    String co=json.getString("message");
                    Log.i("-------","------评论="+co);
                    Message m=handler.obtainMessage();
                    m.obj=co;
                    // Both methods use what 8, so a receiving Handler cannot tell a comment result
                    // from a reply result by this code.
                    m.what=8;
                    handler.sendMessage(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("---------","------评论shibai"+e.toString());
            }
        });
    }
    public void replyComment(String id,String content,String token,final Handler handler){
        String url="http://api.service.example/wap/comment/reply?token="+token;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams rm=new RequestParams("UTF-8");
        // Names the existing comment that this content replies to.
        rm.addBodyParameter("comment_id",id);
        rm.addBodyParameter("content",content);
        httpUtils.send(HttpRequest.HttpMethod.POST,url,rm, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String s= (String) responseInfo.result;
                Log.i("---------","------replyComment："+s);
                try {
                    JSONObject json=new JSONObject(s);
                    String messap=json.getString("message");
                    Message m=handler.obtainMessage();
                    m.obj=messap;
                    m.what=8;
                    handler.sendMessage(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("---------","------回复评论shibai："+s);
            }
        });
    }
}
