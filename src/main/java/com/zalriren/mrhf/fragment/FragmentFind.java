/*
 * Shows the recommended apps in a list and the user's downloads in an expandable list grouped by
 * state. onCreate builds the three groups once, and refresh rebuilds their children from UnloadDao
 * and copies each record's state onto the matching recommended app, matching by file name. A
 * receiver that lives as long as the view reruns refresh on progress, install and app-list
 * broadcasts; "com.isAD" also replaces the recommended list. Both adapters keep references to
 * these lists, so they are edited in place and never reassigned.
 */
package com.zalriren.mrhf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalriren.mrhf.R;
import com.zalriren.mrhf.adapter.DownLoadCommendAdapter;
import com.zalriren.mrhf.adapter.ExpandListViewAdapter;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.bean.FriendGroupBean;
import com.zalriren.mrhf.dao.UnloadDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现: 推荐应用和下载列表
 */
public class FragmentFind extends Fragment {
    /**
     * Recommended apps, replaced in place on each "com.isAD" broadcast; it stays empty until the
     * first one arrives.
     */
    private List<DownloadInfo> adList = new ArrayList<DownloadInfo>();
    private List<FriendGroupBean> groupList = new ArrayList<FriendGroupBean>();
    /**
     * Index i holds the records whose itemState is i + 1, parallel to groupList.
     */
    private List<List<DownloadInfo>> childList = new ArrayList<List<DownloadInfo>>();
    private DownLoadCommendAdapter commendAdapter;
    private ExpandListViewAdapter expandAdapter;
    private Refresh refresh = new Refresh();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 组按itemState 1/2/3
        for (String name : new String[]{"进行中", "待安装", "已完成"}) {
            groupList.add(new FriendGroupBean(name));
            childList.add(new ArrayList<DownloadInfo>());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        commendAdapter = new DownLoadCommendAdapter(getActivity(), adList);
        ((ListView) view.findViewById(R.id.find_lv)).setAdapter(commendAdapter);
        expandAdapter = new ExpandListViewAdapter(getActivity(), groupList, childList);
        ((ExpandableListView) view.findViewById(R.id.find_elv)).setAdapter(expandAdapter);
        IntentFilter filter = new IntentFilter("com.isAD");
        filter.addAction("com.zzsj.Service");
        filter.addAction("com.zzsj.installApk");
        // Registered on the activity and unregistered in onDestroyView, so its lifetime follows
        // the view, not the fragment.
        getActivity().registerReceiver(refresh, filter);
        // Fills the download groups from the database at once.
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(refresh);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 21 triggers a refresh; the null check skips it before onCreateView has
        // built the adapters.
        if (requestCode == 21 && commendAdapter != null) {
            refresh();
        }
    }

    /**
     * 从数据库重读下载记录; 正在下载的记录保留内存里的下载句柄, 推荐应用的按钮跟着记录的状态
     */
    private void refresh() {
        // The old objects are gathered before the groups are cleared, because only they hold the
        // live transient download handlers.
        List<DownloadInfo> old = new ArrayList<DownloadInfo>(adList);
        for (List<DownloadInfo> children : childList) {
            old.addAll(children);
            children.clear();
        }
        List<DownloadInfo> all = new UnloadDao(getActivity()).findAll();
        for (DownloadInfo info : all) {
            // A reloaded record takes over the handler and stop flag of an old object with the
            // same file name, so a running download keeps its handle and state. Every loaded
            // record needs a non-null file name for this comparison.
            for (DownloadInfo o : old) {
                if (info.getFileName().equals(o.getFileName()) && o.getHandler() != null) {
                    info.setHandler(o.getHandler());
                    info.setStop(o.isStop());
                }
            }
            // Records in any other state, including null, are loaded but go into no group; e.g.
            // state "2" lands in childList.get(1), the "待安装" group.
            if ("1".equals(info.getItemState()) || "2".equals(info.getItemState()) || "3".equals(info.getItemState())) {
                childList.get(Integer.parseInt(info.getItemState()) - 1).add(info);
            }
        }
        for (DownloadInfo ad : adList) {
            // Cleared first so an app whose record has gone shows no state; when several records
            // share a file name, the last one wins.
            ad.setItemState(null);
            for (DownloadInfo info : all) {
                if (info.getFileName().equals(ad.getFileName())) {
                    ad.setItemState(info.getItemState());
                }
            }
        }
        commendAdapter.notifyDataSetChanged();
        expandAdapter.notifyDataSetChanged();
    }

    class Refresh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.isAD".equals(intent.getAction())) {
                adList.clear();
                // The extra is the list that GetAdd serializes; its handlers come through as null.
                adList.addAll((List<DownloadInfo>) intent.getSerializableExtra("isad"));
            }
            // Every action, including the "com.zzsj.Service" broadcast sent on each loading
            // callback, reloads everything from the database.
            refresh();
        }
    }
}
