/*
 * Splash screen that starts analytics, feedback and sharing, gets a login token, downloads the
 * channel list and then opens MainActivity with it. A token already saved in SPUtils skips the
 * token request; either way handler message 0 starts the channel-list request. jsonPar parses that
 * JSON, or the cached copy when the request fails, into listTitle. A one-second Timer counts ticks
 * and, from the third tick, posts message 1, which moves on only when three ticks have passed and
 * listTitle holds channels. Message 2 shows a network error toast and closes the screen.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.fb.util.Res;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.service.DownService;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.GetAppID;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaiPingActivity extends Activity {
    private ImageButton iv_kaiping;
    private List<DaoHangTiao> listTitle;
    private String url;
    private GetAdd getAdd;
    private String token;
    private DownService downService;
    /**
     * Daemon timer created in onCreate; cancelled by the first message 1 handled after three
     * ticks, and again in onDestroy.
     */
    Timer timer;
    /**
     * Tick count incremented on the timer thread and read by the handler to decide whether the
     * minimum wait has passed.
     */
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature must be requested before setContentView, which is why it precedes
        // that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kaiping);


        List<String> strings = new ArrayList<String>();

        try {
            InputStream is = MyApplication.assetManager.open("AppID.xml");
            strings = GetAppID.readDataFromInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MobclickAgent.openActivityDurationTrack(false); //友盟曲线

        // The fourth and fifth entries read from the AppID.xml asset are passed as the analytics
        // app key and channel.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, strings.get(3), strings.get(4), MobclickAgent.EScenarioType.E_UM_NORMAL);

        MobclickAgent.startWithConfigure(config);
        Log.d("----UM", strings.get(3) + "--" + strings.get(4));

        //友盟意见反馈
        FeedbackPush.getInstance(this).init(false);
        Res.setPackageName(R.class.getPackage().getName());

        //分享
        ShareSDK.initSDK(KaiPingActivity.this);

        iv_kaiping = (ImageButton) findViewById(R.id.iv_kaiping);
        listTitle = new ArrayList<DaoHangTiao>();

        // A saved token means the token request is skipped and the channel list is requested at
        // once through message 0.
        String savedToken = SPUtils.getSPUtil(KaiPingActivity.this).getString("token");
        if (StrUtil.isEmpty(savedToken)) {
            getToken();
        } else {
            handler.sendEmptyMessage(0);
        }

        getAdd = new GetAdd();
        getAdd.addPicShow(KaiPingActivity.this, "2", "10");
        timer = new Timer(true);


        // First tick after 1 s, then every second; from tick 3 on each tick posts message 1 until
        // the handler cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time++;
                if (time >= 3) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 1000, 1000);
    }


    /**
     * 获取token接口
     */
    private void getToken() {
        HttpUtils httpUtils = new HttpUtils();
        String uuid = getUuid();
        String url = "http://api.app.example/wap/user/token?uuid=" + uuid;
        Log.i("-------", "----登录uuid:" + uuid);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = (String) responseInfo.result;
                Log.i("-------", "----登录result");
                try {
                    JSONObject json = new JSONObject(result);
                    // The token sits at data.user.login_token in the response; any missing level
                    // throws JSONException and leads to message 2.
                    String token = json.getJSONObject("data").getJSONObject("user").getString("login_token");
                    Log.i("-------", "----token");
                    // Saved so later launches take the saved-token branch in onCreate and getList
                    // can read it.
                    SPUtils.getSPUtil(KaiPingActivity.this).putString("token", token);
                    handler.sendEmptyMessage(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("-------", "----登录onFailure:" + s);
                handler.sendEmptyMessage(2);
            }
        });
    }

    public String getUuid() {
        String uuid;
        // The id is built once and stored; later calls return the same stored string, so the
        // server sees one stable id per install.
        String uu = SPUtils.getSPUtil(this).getString("uuid");
        if (StrUtil.isEmpty(uu)) {

            WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Concatenates the Wi-Fi MAC address string with a random UUID.
            uuid = info.getMacAddress() + UUID.randomUUID();
            SPUtils.getSPUtil(this).putString("uuid", uuid);
            return uuid;
        } else {
            uuid = uu;
            return uuid;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getList();
                    break;
                case 1:
                    // Message 1 comes both from the timer and from jsonPar. Example: if the list
                    // is parsed at 1.2 s, that message is ignored because time is 1, and the tick
                    // at 3 s moves on. If the list is still empty at 3 s, the timer is cancelled,
                    // and jsonPar's later message 1 moves on because time stays at 3.
                    if (time >= 3) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (listTitle.size() > 0) {
                            if (infos.size() > 0) {

                                // When infos holds entries, a separate thread waits 3 s and then
                                // broadcasts them under the action "com.isAD", after this activity
                                // has already finished.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                            Intent in = new Intent();
                                            in.setAction("com.isAD");
                                            in.putExtra("isad", (Serializable) infos);
                                            sendBroadcast(in);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            Intent intent = new Intent(KaiPingActivity.this, MainActivity.class);
                            // The parsed channels go to MainActivity as a Serializable extra.
                            intent.putExtra("daohangtiao", (Serializable) listTitle);
                            startActivity(intent);
                            finish();
                            // Called after finish() so the given animation replaces the default
                            // transition.
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_in);
                        }
                    }
                    break;
                case 2://拿不到token或导航条：提示后关闭启动页
                    Toast.makeText(KaiPingActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取导航条列表网络请求
     */
    private void getList() {
        // The list is reset before each request because jsonPar appends to it.
        listTitle = new ArrayList<DaoHangTiao>();
        token = SPUtils.getSPUtil(KaiPingActivity.this).getString("token");
        // The token read here was stored either earlier or by getToken just before message 0.
        url = "http://api.app.example/wap/home/init?app_id=" + GetAppID.getAppThemeID() + ".html?&page_num=1&token=" + token;
        Log.i("------", "http://api.app.example/wap/home/init?app_id=-----导航条url=" + GetAppID.getAppThemeID());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> t) {
                String jsonStr = (String) t.result;
                Log.i("------", "-----导航条：" + jsonStr);
                // Each successful response is cached under "DHTJSON" so a later failed request can
                // fall back to it.
                SPUtils.getSPUtil(KaiPingActivity.this).putString("DHTJSON", jsonStr);
                jsonPar(jsonStr);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("------", "-----onFailure导航条：" + msg);
                // On failure the cached copy is used; on a first launch without a cache it is
                // empty and jsonPar sends message 2.
                String json = SPUtils.getSPUtil(KaiPingActivity.this).getString("DHTJSON");
                jsonPar(json);
            }
        });
    }

    private void jsonPar(String json) {
        try {
            // Empty input sends message 2, so the splash closes with a toast instead of waiting.
            if (!StrUtil.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray array = data.getJSONArray("channel_list");
                // Each element of data.channel_list becomes one DaoHangTiao with its channel_id
                // and channel_name; a missing field throws and leads to message 2.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject channel = (JSONObject) array.get(i);
                    DaoHangTiao daoHang = new DaoHangTiao();
                    daoHang.setId(channel.getString("channel_id"));
                    daoHang.setName(channel.getString("channel_name"));
                    listTitle.add(daoHang);
                }
                Log.i("------", "-----listTitle：" + listTitle.size());
                // Sent even when channel_list is empty; message 1 then does not move on because
                // listTitle has no entries.
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("------", "-----listTitle：JSONException=" + e);
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * Checked by message 1; when non-empty its entries are sent in the delayed "com.isAD"
     * broadcast.
     */
    List<DownloadInfo> infos = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick thread if the activity closes before message 1 cancelled it, for example
        // after message 2.
        timer.cancel();
    }
}
