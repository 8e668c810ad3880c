/*
 * Binds a list of DownloadInfo records to rows showing title, size, icon and one action button,
 * and turns button presses into download, install or launch actions. getView fills each row and
 * derives the button label from the record's item state. The click handler checks storage
 * permissions first, and only then calls tuiJianClickDown. tuiJianClickDown picks its branch from
 * the button's current label, so the labels set in getView and in the download branch must match
 * the strings it compares against.
 */
package com.zalriren.mrhf.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.PermissionsActivity;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.IdDao;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.service.DownService;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.PermissionsChecker;
import com.zalriren.mrhf.utils.StrUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class DownLoadCommendAdapter extends BaseAdapter {
    /**
     * Shared with the caller; getCount and getView read it directly, so changes to it show after
     * the caller refreshes the adapter.
     */
    private List<DownloadInfo> list;
    private Activity context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private String[] urls;
    private String[] name;
    private DownService service;

    private UnloadDao dao;

    private PermissionsChecker mPermissionsChecker;

    private static final int REQUEST_CODE = 21; // 请求码


    // 所需的全部权限（危险权限）
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public DownLoadCommendAdapter(Activity activity, List<DownloadInfo> data) {
        context = activity;
        list = data;
        dao = new UnloadDao(context);
        service = new DownService(context);
        init();
    }


    /**
     * Sets up the ImageLoader singleton with default settings each time an adapter is built. Rows
     * show the broken-icon placeholder while loading and on failure, and images are cached in
     * memory and on disk.
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_broken)
                .showImageOnFail(R.mipmap.icon_broken)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row carries its ViewHolder in its tag, which skips the findViewById lookups.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.activity_download_commend, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.item_lv_img);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.item_lv_title);
            viewHolder.tv_type = (TextView) view.findViewById(R.id.item_lv_type);
            viewHolder.tv_size = (TextView) view.findViewById(R.id.item_lv_size);
            viewHolder.btn = (Button) view.findViewById(R.id.item_lv_btn);
            view.setTag(viewHolder);
        }

        final DownloadInfo info = list.get(position);
        viewHolder.tv_title.setText(info.getFileName());
        double size;
        // Turns the byte total into megabytes rounded half-up to one decimal, e.g. 5242880 bytes
        // gives 5.0M. When isFirstload is true the value is divided by a further 10, giving 0.5M.
        if (!info.isFirstload()) {
            size = new BigDecimal(info.getTotal() / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            size = new BigDecimal(info.getTotal() / 1024.0 / 1024.0 / 10.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        viewHolder.tv_size.setText(size + "M");
        imageLoader.displayImage(info.getPicUrl(), viewHolder.img, options);
        // State "1", "2" and "3" map to downloading, install and open; an empty state shows the
        // download label. Any other non-empty value leaves the label unchanged.
        if (!StrUtil.isEmpty(info.getItemState())) {
            if (info.getItemState().equals("1")) {
                viewHolder.btn.setText("下载中");
            } else if (info.getItemState().equals("2")) {
                viewHolder.btn.setText("安装");
            } else if (info.getItemState().equals("3")) {
                viewHolder.btn.setText("打开");
            }
        } else {
            viewHolder.btn.setText("下载");
        }
        viewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionsChecker = new PermissionsChecker(context);
                // 缺少权限时, 进入权限配置页面
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    PermissionsActivity.startActivityForResult(context, REQUEST_CODE, PERMISSIONS);
                }else{
                    tuiJianClickDown(viewHolder, info, position);
                }
            }
        });


        return view;
    }

    public void tuiJianClickDown(ViewHolder viewHolder, final DownloadInfo info, final int position) {
        // In the download branch the button is relabelled and made unclickable. A row is then
        // stored with progress 0 and state "1", the download starts, and a "com.zzsj.Service"
        // broadcast carries the row position.
        if (viewHolder.btn.getText().equals("下载")) {
            Net.sendUM(context, "item_lv_btn", 27);
            viewHolder.btn.setText("下载中");
            viewHolder.btn.setClickable(false);
            dao.add(info.getAdvId(), info.getFlag(), info.getFileName(),
                    0L, info.getFileSavePath(), info.getPicUrl(),
                    info.getPrompt(), info.getDownloadUrl(), info.getPrompturl(), "1");
            service.firstDownLoad(info);
            Intent it = new Intent();
            it.setAction("com.zzsj.Service");
            it.putExtra("position", position);
            context.sendBroadcast(it);
            Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
        } else if (viewHolder.btn.getText().equals("打开")) {
            viewHolder.btn.setClickable(true);
			IdDao idao = new IdDao(context);
			// Looks up the package name stored for this file name, then launches it.
			String packname = idao.find(info.getFileName(), 0);
			Log.i("TAG", "packname  :" + packname);
			startAPP(packname);
        } else if (viewHolder.btn.getText().equals("安装")) {
            viewHolder.btn.setClickable(true);
            // If the saved file is missing, the install branch downloads it again instead.
            File file = new File(info.getFileSavePath());
            if (file.exists()) {

                service.installApk(file, context);

            } else {

                service.firstDownLoad(info);
            }
        }
    }

    /**
     * 启动一个APP
     */
    public void startAPP(String pkgName) {
        // Any exception while resolving or starting the launch intent is caught and ignored, so a
        // failed launch has no visible effect.
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Caches the row's child views so recycled rows are not searched again.
     */
    private class ViewHolder {
        private ImageView img;
        private TextView tv_title;
        private TextView tv_type;
        private TextView tv_size;
        private Button btn;
    }
}
