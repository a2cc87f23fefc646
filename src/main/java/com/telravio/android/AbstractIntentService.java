/*
 * Base IntentService that only logs: it writes the subclass's simple name and the incoming action
 * to LogUtil, and writes null for a null intent instead of failing.
 */
package com.telravio.android;

import android.app.IntentService;
import android.content.Intent;

import com.telravio.agent.samsung.utils.LogUtil;

/**
 * Base of the app's intent services: each intent is handled on the service's worker thread, and
 * subclasses call super.onHandleIntent first so every intent is logged.
 */
public abstract class AbstractIntentService extends IntentService {

    public AbstractIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.info(getClass().getSimpleName(), "onHandleIntent: " + (intent == null ? null : intent.getAction()));
    }
}
