/*
 * Service that does all its work in onCreate, passing itself as the context to GetAdd.updateUser;
 * onBind returns null, so clients cannot bind to it.
 */
package com.zalriren.mrhf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalriren.mrhf.utils.GetAdd;

public class ExitService extends Service {

    GetAdd getAdd;
    @Override
    public void onCreate() {
        super.onCreate();
        getAdd=new GetAdd();
        getAdd.updateUser(this);


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
