/*
 * Confirmation dialog for deleting one download entry. Cancel reports an event through GetAdd and
 * Net, then closes. Confirm reports its own event and cancels the entry's running HttpHandler if
 * there is one. It then deletes the database record by file name, deletes the saved file when it
 * is not a directory, and removes the entry from the caller's group list. Last it closes and
 * broadcasts com.zzsj.Service with the group index under delete. childList is the caller's list
 * object, so the removal is visible to the caller at once.
 */
package com.zalriren.mrhf.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.http.HttpHandler;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.UnloadDao;

import java.io.File;
import java.util.List;

public class MsgDialog extends Dialog {

    private Context context;
    private DownloadInfo info;
    private int groupPosition;
    private int childPosition;
    private List<List<DownloadInfo>> childList;
    private UnloadDao dao;
    private List<DownloadInfo> downloadInfoList;
    private List<DownloadInfo> installList;
    private List<DownloadInfo> runList;
    private List<DownloadInfo> waitInstallList;
    private int po;
    public MsgDialog(Context context, DownloadInfo info,int groupPosition, int childPosition,
                     List<List<DownloadInfo>> childList) {
        super(context, R.style.MyDialog);
        this.info = info;
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;
        this.childList = childList;
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_dialog);
        ImageView diolag_cancle=(ImageView)findViewById(R.id.diolag_cancle);
        ImageView diolag_comfirm=(ImageView)findViewById(R.id.diolag_comfirm);
        // The dao is created only when the dialog content is built, so it exists only after
        // onCreate.
        dao = new UnloadDao(context);
        diolag_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetAdd getAdd=new GetAdd();
                getAdd.sendUserMessage(context,"9");
                // The cancel tap is reported to both GetAdd and Net under code 9 before the dialog
                // closes.
                Net.sendUM(context, "diolag_cancle",9);
                dismiss();
            }
        });

        diolag_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetAdd getAdd=new GetAdd();
                getAdd.sendUserMessage(context,"8");
                Net.sendUM(context, "diolag_comfirm",8);
                HttpHandler<File> handler = info.getHandler();
                if (handler != null) {
                    // Stops any download still writing the file before its record and file are
                    // deleted.
                    handler.cancel();
                }
                dao.delete(info.getFileName());
                String path=info.getFileSavePath();
                if (path!=null){
                    File file=new File(path);
                    if(file!=null&&file.exists()){
                        // A path that names a directory is left in place.
                        if(!file.isDirectory()){
                            file.delete();
                        }
                    }
                }

                // Removal matches by equals against the entry; groupPosition must be a valid index
                // into childList.
                childList.get(groupPosition).remove(info);
                dismiss();
                Intent intent=new Intent();
                intent.setAction("com.zzsj.Service");
                intent.putExtra("delete",groupPosition);
                // Receivers of this action get the group index so they can refresh that group.
                context.sendBroadcast(intent);
            }
        });
    }
}
