/*
 * At startup, sets up file logging under the app's files directory before the first log call, then
 * registers itself in SamsungAgent so getApp works afterwards.
 */
package com.telravio.agent.samsung;

import android.app.Application;

import com.telravio.agent.samsung.utils.LogUtil;

/**
 * Samsung Agent Application, used to initialize global components
 */
public final class SamsungAgentApp extends Application {
    private static final String TAG = "SamsungAgentApp";

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.setup(this, getFilesDir().getAbsolutePath(), true);
        LogUtil.info(TAG, "onCreate");

        SamsungAgent.getInstance().setApplication(this);
    }
}
