/*
 * Receives the result broadcast of a Knox Exchange account creation and only logs what it carries,
 * changing no state.
 */
package com.telravio.agent.samsung.knox.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telravio.agent.samsung.utils.LogUtil;

public class ExchangeCreationReceiver extends BroadcastReceiver{

    private static final String TAG = "ExchangeCreationReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
	LogUtil.info(TAG, "Receive knox exchange add result,  intent.getAction=" + intent.getAction());
	// A missing "result" extra reads as -1. Only a result of 0 goes on to read the account id, and
	// an id of -1, the missing-extra default, skips the email and server logging.
	int iStatus = intent.getIntExtra("result", -1);
	LogUtil.info(TAG, "status=" + iStatus);
	if(iStatus == 0){
	    long lAccountId = intent.getLongExtra("account_id", -1);
	    LogUtil.debug(TAG,"account id=" + lAccountId);
	    if(lAccountId != -1){
		String strEmail = intent.getStringExtra("email_id");
		String strServer = intent.getStringExtra("server_host");
		LogUtil.debug(TAG,"email address=" + strEmail + ", incoming address=" + strServer);
	    }
	}
    }

}
