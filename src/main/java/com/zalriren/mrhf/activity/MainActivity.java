/*
 * Hosts the app's three bottom tabs as fragments that share one container and are switched by
 * showing one and hiding the other two. onCreate saves the bundled H5 files while the isDownH5
 * flag reads false, registers two broadcast receivers, and reads the navigation list from the
 * launching intent. It then calls initView, which builds the fragments and hands that list to the
 * main fragment. The tab-bar theme or night colours are applied again in onStart and whenever the
 * theme broadcast arrives. A second back press within two seconds ends the app through ExitService
 * and System.exit.
 */
package com.zalriren.mrhf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.fragment.FragmentFind;
import com.zalriren.mrhf.fragment.FragmentMain;
import com.zalriren.mrhf.fragment.FragmentMy;
import com.zalriren.mrhf.service.ExitService;
import com.zalriren.mrhf.utils.CloseDialog;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.SaveHtml;
import com.zalriren.mrhf.utils.StrUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MainActivity extends FragmentActivity implements CloseDialog {

    private RadioGroup radioGroup;
    private RadioButton radio_find;
    private RadioButton radio_main;
    private RadioButton radio_my;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press can only show the toast.
     */
    private Long exitTime = 0L;
    private String TAG = MainActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    FragmentTransaction transaction;
    private FragmentMain fragmentMain;
    private FragmentFind fragmentfind;
    private FragmentMy fragmentmy;
    /**
     * Navigation list taken from the launching intent and passed to FragmentMain under the key
     * "dht". It stays null when the extra is absent.
     */
    private List<DaoHangTiao> listDHT;
    List<DownloadInfo>list;
    GetAdd getAdd = new GetAdd();
    TongXin tongXin = new TongXin();
    changeTheme themeReceiver = new changeTheme();
    /**
     * Message 0 rebuilds the views and fragments through initView; message 1 only logs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initView();
                    break;
                case 1:
                    Log.i("-----mainactivity", "内弹规则开始");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // While this flag reads false, each launch records the files dir under MyH5File and saves
        // the H5 files again.
        boolean isDownH5 = SPUtils.getSPUtil(this).getBoolean("isDownH5", false);
        Log.d("----", "isDownH5:" + isDownH5);
        //首次运行时记录h5压缩包存放地址并保存h5文件
        if (!isDownH5) {
            File path = getFilesDir();
            SPUtils.getSPUtil(this).putString("MyH5File", path.getAbsolutePath());
            new SaveHtml().saveH5File(this);
            Log.d("----h5压缩包存储地址：", path.getAbsolutePath());

        }
        // Each receiver registered here is paired with an unregisterReceiver call in onDestroy.
        registerReceiver(tongXin, new IntentFilter("com.service.app"));
        registerReceiver(themeReceiver, new IntentFilter("com.changeTheme"));
        // getIntentData must run before initView, because initFragment puts listDHT into
        // FragmentMain's arguments.
        getIntentData();
        initView();
        getAdd.getUserInformation(this);
        getAdd.findAdvPackageInfos(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        isNight();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            listDHT = (List<DaoHangTiao>) intent.getSerializableExtra("daohangtiao");
        }
    }


    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.main_radioGroup);
        radio_find = (RadioButton) findViewById(R.id.main_radio_find);
        radio_main = (RadioButton) findViewById(R.id.main_radio_main);
        radio_my = (RadioButton) findViewById(R.id.main_radio_my);
        initFragment();

        // On each tab change, a pagefinish broadcast with closeDialog=true goes out first. Usage
        // is then reported, and the chosen fragment is shown while the other two are hidden in one
        // transaction.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent intent = new Intent();
                intent.setAction("com.zz.fragment.pagefinish");
                intent.putExtra("closeDialog", true);
                sendBroadcast(intent);
                transaction = fragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.main_radio_find:
                        getAdd.sendUserMessage(MainActivity.this,"34");
                        Net.sendUM(MainActivity.this,"main_radio_find",2);
                        // The fields are fetched again by tag only when null; the tags "main",
                        // "find" and "my" match those given in initFragment.
                        if (fragmentfind == null) {
                            fragmentfind = (FragmentFind) fragmentManager.findFragmentByTag("find");
                        }
                        transaction.show(fragmentfind);
                        transaction.hide(fragmentmy);
                        transaction.hide(fragmentMain);
                        break;
                    case R.id.main_radio_main:
                        getAdd.sendUserMessage(MainActivity.this,"12");
                        Net.sendUM(MainActivity.this,"main_radio_main",1);
                        if (fragmentMain == null) {
                            fragmentMain = (FragmentMain) fragmentManager.findFragmentByTag("main");
                        }
                        transaction.show(fragmentMain);
                        transaction.hide(fragmentfind);
                        transaction.hide(fragmentmy);
                        break;
                    case R.id.main_radio_my:
                        getAdd.sendUserMessage(MainActivity.this,"13");
                        Net.sendUM(MainActivity.this,"main_radio_my",3);
                        if (fragmentmy == null) {
                            fragmentmy = (FragmentMy) fragmentManager.findFragmentByTag("my");
                        }
                        transaction.show(fragmentmy);
                        transaction.hide(fragmentfind);
                        transaction.hide(fragmentMain);
                        break;
                }
                // commitAllowingStateLoss does not throw if the tab changes after state was saved,
                // but this change can be lost if state is later restored.
                transaction.commitAllowingStateLoss();
            }
        });


    }

    /**
     * 收到新的intent时切换到指定频道
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs only when this existing instance receives a new intent. setIntent makes later
        // getIntent calls see it. channel_id, which MyChannelActivity sets, is passed to
        // pageChange as is and is null when the extra is absent.
        super.onNewIntent(intent);
        setIntent(intent);
        Intent it = getIntent();
        if (it != null) {
            String id = it.getStringExtra("channel_id");
            fragmentMain.pageChange(id);
        }
    }

    /**
     * Writes nothing to outState and does not call super, so no fragment or view state goes into
     * the bundle. After recreation, onCreate adds three fresh fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("-------", "-------mainactivity,onactivityResult执行,requestCode=" + requestCode);
        // Results for request code 20 go to the main tab fragment and 21 to the find tab; any
        // other code stops here.
        if (requestCode == 20) {
            fragmentMain.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 21) {
            fragmentfind.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * All three fragments are added to one container with tags, so switching tabs only toggles
     * visibility and each fragment keeps its views. Only FragmentMain gets arguments.
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();
        fragmentMain = new FragmentMain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dht", (Serializable) listDHT);
        fragmentMain.setArguments(bundle);
        fragmentfind = new FragmentFind();
        fragmentmy = new FragmentMy();
        transaction.add(R.id.main_ll_contain, fragmentMain, "main");
        transaction.add(R.id.main_ll_contain, fragmentfind, "find");
        transaction.add(R.id.main_ll_contain, fragmentmy, "my");
        transaction.show(fragmentMain);
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void onDestroy() {
        // isFirst is set to 1 on destroy, on pause and on the exit path alike.
        SPUtils.getSPUtil(this).putInt("isFirst",1);
        unregisterReceiver(tongXin);
        unregisterReceiver(themeReceiver);
        super.onDestroy();
        Log.i("---------MainActivity", "onDestroy");
    }

    private void exitApp() {
        Intent intent = new Intent(this, ExitService.class);
        startService(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a toast at t=10000 sets exitTime. A press at 11500 gives 1500, not over
            // 2000, so the app exits. A press at 12500 gives 2500 and only shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                //退出服务
                exitApp();
                SPUtils.getSPUtil(this).putInt("isFirst",1);
                // The analytics session is saved before finish and System.exit end the process.
                MobclickAgent.onKillProcess(this);
                finish();
                System.exit(0);
            }
            // A back key down is consumed in both branches; other keys and actions get the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.i("----------", "-----------第一次赋值为2");
        SPUtils.getSPUtil(this).putInt("isFirst",1);
    }

    @Override
    public void closeDialog(boolean close) {

    }

    /**
     * Maps theme_type codes to tab drawables. Codes 1 to 5 each pick a drawable set plus the
     * shared bottom background colour; 0, 6 and any other value change nothing.
     */
    private void themeChange(String theme) {
        switch (theme) {
            case "0":

                break;
            case "1":
                radio_find.setBackgroundResource(R.drawable.theme_rb_find_secect_red);
                radio_main.setBackgroundResource(R.drawable.theme_rb_main_select_red);
                radio_my.setBackgroundResource(R.drawable.theme_rb_my_secect_red);
                radioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bottom_background));
                break;
            case "2":
                radio_find.setBackgroundResource(R.drawable.theme_rb_find_secect_zl);
                radio_main.setBackgroundResource(R.drawable.theme_rb_main_select_zl);
                radio_my.setBackgroundResource(R.drawable.theme_rb_my_secect_zl);
                radioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bottom_background));
                break;
            case "3":
                radio_find.setBackgroundResource(R.drawable.theme_rb_find_secect_blue);
                radio_main.setBackgroundResource(R.drawable.theme_rb_main_select_blue);
                radio_my.setBackgroundResource(R.drawable.theme_rb_my_secect_blue);
                radioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bottom_background));
                break;
            case "4":
                radio_find.setBackgroundResource(R.drawable.theme_rb_find_secect_brown);
                radio_main.setBackgroundResource(R.drawable.theme_rb_main_select_brown);
                radio_my.setBackgroundResource(R.drawable.theme_rb_my_secect_brown);
                radioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bottom_background));
                break;
            case "5":
                radio_find.setBackgroundResource(R.drawable.theme_rb_find_secect_green);
                radio_main.setBackgroundResource(R.drawable.theme_rb_main_select_green);
                radio_my.setBackgroundResource(R.drawable.theme_rb_my_secect_green);
                radioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bottom_background));
                break;
            case "6":

                break;
        }
    }

    /**
     * Night mode uses the main_title colour and the plain radio drawables instead of a theme set.
     */
    private void night() {
        radioGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        radio_find.setBackgroundResource(R.drawable.rediobutton_find_secect);
        radio_main.setBackgroundResource(R.drawable.rediobutton_main_select);
        radio_my.setBackgroundResource(R.drawable.rediobutton_my_secect);
    }

    /**
     * Night mode applies only when the stored night value is exactly "open". A missing night value
     * or any other value falls back to the stored theme_type, which defaults to "0".
     */
    private void isNight() {
        String night = SPUtils.getSPUtil(this).getString("night", "");
        if (StrUtil.isEmpty(night)) {
            themeChange(SPUtils.getSPUtil(this).getString("theme_type", "0"));
        } else {
            if ("open".equals(night)) {
                night();
            } else {
                themeChange(SPUtils.getSPUtil(this).getString("theme_type", "0"));
            }
        }
    }



    /**
     * Answers a com.service.app broadcast whose tongzhi extra is true with a com.app.service
     * broadcast carrying iskill=false. It is registered only between onCreate and onDestroy, so a
     * reply can come only while this activity exists. It expects the intent to carry extras.
     */
    public class TongXin extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("----", "接收service广播成功");
            Bundle bundle=intent.getExtras();
            boolean isKill=bundle.getBoolean("tongzhi");
            if (isKill){
                //通知service不要杀死进程
                Intent intent1=new Intent();
                intent1.setAction("com.app.service");
                intent1.putExtra("iskill",false);
                sendBroadcast(intent1);
                Log.d("----","mainactivity在前台");
            }
        }
    }
    /**
     * Applies the night or theme colours again on each com.changeTheme broadcast, the same path
     * onStart takes.
     */
    class changeTheme extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isNight();
        }
    }
}
