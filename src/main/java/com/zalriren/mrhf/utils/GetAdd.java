/*
 * Sends usage statistics to one HTTP service and fetches the list of recommended apps from it.
 * Each statistics method starts from phoneParams over getPhone (device id, app id and flag), adds
 * its own fields and posts through send to a path under URL with the stored token. The response is
 * ignored and failures are only logged. findAdvPackageInfos loads the app list, merges saved
 * download states by file name and broadcasts the result as "com.isAD". The app id and flag come
 * from the AppID.xml asset, which appIds reads again on every call.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalriren.mrhf.bean.ClickBean;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.UnloadDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计与推荐应用：每次调用把一条记录发到服务器
 */
public class GetAdd {
    /**
     * Every request appends a path such as "stats/click" or "apps/list" to this base.
     */
    private static final String URL = "http://api.service.example/wap/";

    /**
     * 设备信息
     */
    public void getUserInformation(Context context) {
        ClickBean bean = getPhone(context);
        // imei, appid and flag are added by phoneParams; the other device fields are added here.
        RequestParams params = phoneParams(bean);
        params.addBodyParameter("imsi", bean.getImsi());
        params.addBodyParameter("phone", bean.getPhone());
        params.addBodyParameter("device", bean.getDevice());
        params.addBodyParameter("phoneinfo", bean.getPhoneinfo());
        send(context, "stats/device", params);
    }

    /**
     * 按钮点击
     */
    public void sendUserMessage(Context context, String buttonId) {
        RequestParams params = phoneParams(getPhone(context));
        params.addBodyParameter("buttonid", buttonId);
        send(context, "stats/click", params);
    }

    /**
     * 图片（广告位）展示
     */
    public void addPicShow(Context context, String type, String num) {
        RequestParams params = phoneParams(getPhone(context));
        params.addBodyParameter("type", type);
        params.addBodyParameter("num", num);
        send(context, "stats/picshow", params);
    }

    /**
     * 开始一个事件（如播放视频）
     */
    public void addEvents(Context context, String title, String during, String type) {
        RequestParams params = phoneParams(getPhone(context));
        params.addBodyParameter("title", title);
        params.addBodyParameter("during", during);
        params.addBodyParameter("type", type);
        send(context, "stats/event", params);
    }

    /**
     * 更新事件的时长
     */
    public void updateEvents(Context context, String title, String during) {
        RequestParams params = phoneParams(getPhone(context));
        params.addBodyParameter("title", title);
        params.addBodyParameter("during", during);
        send(context, "stats/event_update", params);
    }

    /**
     * 退出时更新用户
     */
    public void updateUser(Context context) {
        RequestParams params = phoneParams(getPhone(context));
        // Sends "" when no user has been saved.
        params.addBodyParameter("user", SPUtils.getSPUtil(context).getString("user", ""));
        send(context, "stats/user_update", params);
    }

    /**
     * 手机信息；拿不到设备号时用保存的uuid
     */
    public ClickBean getPhone(Context context) {
        ClickBean bean = new ClickBean();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // These calls throw SecurityException without phone-state permission; the catch leaves
            // the fields null.
            bean.setImei(tm.getDeviceId());
            bean.setImsi(tm.getSubscriberId());
            bean.setPhone(tm.getLine1Number());
        } catch (SecurityException e) {
            Log.d("GetAdd", "没有读取手机状态的权限");
        }
        // When StrUtil.isEmpty reports the device id as empty, the "uuid" saved in SPUtils is used
        // instead.
        if (StrUtil.isEmpty(bean.getImei())) {
            bean.setImei(SPUtils.getSPUtil(context).getString("uuid"));
        }
        bean.setDevice(Build.MODEL);
        bean.setPhoneinfo(Build.MANUFACTURER + " " + Build.VERSION.RELEASE);
        // The asset must yield at least two entries, index 0 the app id and index 1 the flag;
        // fewer throws IndexOutOfBoundsException.
        List<String> ids = appIds(context);
        bean.setAppid(ids.get(0));
        bean.setFlag(ids.get(1));
        return bean;
    }

    /**
     * 取推荐应用列表，广播"com.isAD"
     */
    public void findAdvPackageInfos(final Context context) {
        String token = SPUtils.getSPUtil(context).getString("token");
        // Built by plain string joining; neither the app id nor the token is encoded.
        String url = URL + "apps/list?app_id=" + appIds(context).get(0) + "&token=" + token;
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
                List<DownloadInfo> saved = new UnloadDao(context).findAll();
                try {
                    // Expects {"data":{"app_list":[...]}}. A missing key makes getString or
                    // getLong throw, and the catch then drops the whole list without broadcasting.
                    JSONArray array = new JSONObject(responseInfo.result).getJSONObject("data").getJSONArray("app_list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        DownloadInfo info = new DownloadInfo();
                        info.setAdvId(json.getString("adv_id"));
                        info.setId(json.getString("id"));
                        info.setFlag(json.getString("flag"));
                        info.setFileName(json.getString("name"));
                        info.setDownloadUrl(json.getString("download_url"));
                        info.setPicUrl(json.getString("pic_url"));
                        info.setPrompt(json.getString("prompt"));
                        info.setPrompturl(json.getString("prompt_url"));
                        // The server's size stands in as total until DownService reports the real
                        // length.
                        info.setTotal(json.getLong("size"));
                        // e.g. an app named "Foo" is saved as Foo.apk directly under the external
                        // storage root.
                        info.setFileSavePath(new File(Environment.getExternalStorageDirectory(), info.getFileName() + ".apk").getPath());
                        // 已有下载记录时取它的状态
                        for (DownloadInfo old : saved) {
                            if (info.getFileName().equals(old.getFileName())) {
                                info.setItemState(old.getItemState());
                            }
                        }
                        infos.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent("com.isAD");
                // The cast holds because infos is an ArrayList; the transient handlers are not
                // part of the serialized list.
                intent.putExtra("isad", (Serializable) infos);
                context.sendBroadcast(intent);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("GetAdd", "推荐应用获取失败:" + s);
            }
        });
    }

    private RequestParams phoneParams(ClickBean bean) {
        // Body parameters are encoded as UTF-8.
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("imei", bean.getImei());
        params.addBodyParameter("appid", bean.getAppid());
        params.addBodyParameter("flag", bean.getFlag());
        return params;
    }

    private void send(Context context, String path, RequestParams params) {
        String url = URL + path + "?token=" + SPUtils.getSPUtil(context).getString("token");
        // The response body is not read; the only thing done with the result is a log line on
        // failure.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("GetAdd", "统计发送失败:" + s);
            }
        });
    }

    private List<String> appIds(Context context) {
        try {
            // Read on every call without caching; a missing or unreadable asset becomes an
            // unchecked IllegalStateException that reaches the caller.
            return GetAppID.readDataFromInputStream(context.getAssets().open("AppID.xml"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
