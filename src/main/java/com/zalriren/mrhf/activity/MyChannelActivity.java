/*
 * Shows a grid of the channels passed in the channel extra, and tapping one opens MainActivity
 * with that channel's id as channel_id. A close button and three recommendation buttons each send
 * usage reports before acting. Each recommendation button looks up download records by file name,
 * then installs, opens or reports progress depending on the record's state.
 */
package com.zalriren.mrhf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.adapter.MyChannelAdapter;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.IdDao;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.Net;

import java.io.File;
import java.util.List;

/**
 * 查看更多
 */
public class MyChannelActivity extends Activity implements View.OnClickListener {

    private ImageView img_close;
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private GridView gv;
    private MyChannelAdapter adapter;
    private GetAdd getAdd;
    /**
     * Filled from the intent; it backs both the adapter and the click lookup by position.
     */
    List<DaoHangTiao> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel);
        initView();
    }

    private void initView() {
        img_close = (ImageView) findViewById(R.id.myChannel_img_close);
        img_close.setOnClickListener(this);
        btn_1 = (Button) findViewById(R.id.myChannel_recommend1);
        btn_1.setOnClickListener(this);
        btn_2 = (Button) findViewById(R.id.myChannel_recommend2);
        btn_2.setOnClickListener(this);
        btn_3 = (Button) findViewById(R.id.myChannel_recommend3);
        btn_3.setOnClickListener(this);
        gv = (GridView) findViewById(R.id.mychannel_gv);
        getAdd = new GetAdd();
        Intent intent = getIntent();
        if (intent != null) {
            list = (List<DaoHangTiao>) intent.getSerializableExtra("channel");
            // Assumes the channel extra is present, since size() is called on the list directly.
            Log.i("---------channer", "list" + list.size());
            adapter = new MyChannelAdapter(this, list);
            gv.setAdapter(adapter);
        }


        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list given to the adapter, so it matches the tapped
                // cell.
                Intent intent = new Intent(MyChannelActivity.this, MainActivity.class);
                intent.putExtra("channel_id", list.get(position).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myChannel_img_close:
                getAdd.sendUserMessage(this,"11");
                Net.sendUM(MyChannelActivity.this,"myChannel_img_close",14);
                finish();
                break;
            case R.id.myChannel_recommend1:
                getAdd.sendUserMessage(this,"45");
                Net.sendUM(MyChannelActivity.this,"myChannel_recommend1",15);
                toInstallSpecifiedAPk("火影秘术");
                break;
            case R.id.myChannel_recommend2:
                getAdd.sendUserMessage(this,"46");
                Net.sendUM(MyChannelActivity.this,"myChannel_recommend2",16);
                toInstallSpecifiedAPk("女仆来了");
                break;
            case R.id.myChannel_recommend3:
                getAdd.sendUserMessage(this,"47");
                Net.sendUM(MyChannelActivity.this,"myChannel_recommend3",17);
                toInstallSpecifiedAPk("朵朵之旅");
                break;
        }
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
    }
    /**
     *name表示应用名
     */
    public void toInstallSpecifiedAPk(String name) {
        // Scans every download record whose file name equals name. State "2" installs from the
        // saved path and ends the scan, "1" shows a downloading toast, and "3" opens the installed
        // app; other states do nothing. Example: records [A state 1, A state 2] show the toast,
        // then install the second.
        UnloadDao unloadDao = new UnloadDao(MyChannelActivity.this);
        List<DownloadInfo> unloadDaoAll = unloadDao.findAll();
        for (DownloadInfo downloadInfo : unloadDaoAll) {
            String itemState = downloadInfo.getItemState();
            if (downloadInfo.getFileName().equals(name)) {
                if ("2".equals(itemState)) {
                    String fileSavePath = downloadInfo.getFileSavePath();
                    File file = new File(fileSavePath);
                    installApk(file, this);
                    break;
                } else if ("1".equals(itemState)) {
                    Toast.makeText(this, "正在下载", Toast.LENGTH_SHORT).show();
                } else if ("3".equals(itemState)) {
                    Toast.makeText(this, "已安装,正在打开", Toast.LENGTH_SHORT).show();
                    openApk(name);
                }

            }
        }
    }
    private void openApk(String name){
        // The package name is looked up by app name through IdDao with 0 as the second argument.
        // Any exception from the lookup or launch is only logged.
        String packname=  new IdDao(MyChannelActivity.this).find(name,0);
        try {
            Intent intent=getPackageManager().getLaunchIntentForPackage(packname);
            startActivity(intent);
        }catch (Exception e){
            Log.i("main","出错了");
        }

    }

    /**
     * Starts the system handler for a package archive at the given file path.
     */
    public void installApk(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The context passed in need not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这个参数是必须的
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A file URI with the package-archive MIME type lets the system installer take the intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
