/*
 * Reads session data from a separate auth service over a bound AIDL connection and pushes it as
 * SSO data for the container's "telravio" SSO entry. pushMCMData resets shared state, binds, and
 * blocks the caller on mWaitingObject until onServiceConnected notifies it or the wait times out.
 * It then builds a Bundle of the domain URL and trust flag plus a nested bundle of session fields,
 * and unbinds in a finally block. The connection callbacks and the waiting caller share mService
 * and mStop under the same lock.
 */
package com.telravio.agent.samsung.knox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.mcm.aidl.IMCMAuthService;
import com.sec.enterprise.knox.container.KnoxContainerManager;

/**
 * Singleton that binds to the local MCM auth service, reads the user's session data from it, and
 * pushes that data to the container's "telravio" SSO service.
 */
public final class Knox2MCMLocalAuthGenerator {
    /**
     * Set by onServiceConnected and cleared on disconnect and before each bind. It is still null
     * after a wait that timed out.
     */
    private IMCMAuthService mService;
    
    private Object mWaitingObject = new Object();
    /**
     * Set true before each bind. It is cleared when the service connects or when the wait ends.
     */
    private boolean mStop = true;
    
    /**
     * Created lazily on the first getInstance call.
     */
    private static Knox2MCMLocalAuthGenerator sInstance;
    
    private static final String TAG_URL = "url";
    private static final String TAG_TRUST_CERTS = "trustCerts"; 
    private static final String TAG_USER_NAME = "userName";
    private static final String TAG_USER_CERT = "userCert";
    private static final String TAG_DEVICE_ID = "deviceId";
    private static final String TAG_SESSION_ID = "sessionId";
    
    /**
     * Key of the nested bundle that holds the session id, user name, certificate and device id.
     */
    private static final String MCM_BUNDLE_KEY = "_mcm_";
    
    private static final String TAG = "Knox2MCMLocalAuthGenerator";
    /**
     * Milliseconds allowed for a single wait on mWaitingObject.
     */
    private static final long TIMEOUT = 3000;
    private static final String ACTION_MCM_SERVICE = "com.telravio.directcontrol.knox.mcmservice";
    private static final String MCM_SERVICE_PKG = "com.telravio.directcontrol.knox.MCMAuthService";
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug(TAG, "MCM Service connected, start to write data");
            // Assigned before taking the lock, so the waiting thread sees it once notify wakes it.
            mService = IMCMAuthService.Stub.asInterface(service);
            synchronized(mWaitingObject) {
                mStop = false;
                mWaitingObject.notify(); 
            } 
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            LogUtil.debug(TAG, "MCM Service disconnected");
        }
    };
    
    private Knox2MCMLocalAuthGenerator() {
    }
    
    public static Knox2MCMLocalAuthGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new Knox2MCMLocalAuthGenerator();
        }
        return sInstance;
    }
    
    public void pushMCMData(Context context) {
        Intent mcmIntent = new Intent(ACTION_MCM_SERVICE);
        mcmIntent.setClassName(context, MCM_SERVICE_PKG);
        // Resetting under the lock drops a binder left from an earlier push, so a stale service is
        // not used.
        synchronized(mWaitingObject) {
            mStop = true;
            mService = null;
        }
        boolean ret = context.bindService(mcmIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        LogUtil.debug(TAG, "Bind mcm auth service: " + ret);
        if (ret) {
            synchronized(mWaitingObject) {
                // mStop is cleared after the first wait returns, whether it was woken by notify or
                // reached TIMEOUT, so the loop waits once, about 3 seconds at most; only an
                // interrupt makes it wait again. If the service has not connected by then,
                // mService is still null and the calls below throw into the catch block.
                while (mStop) {
                    try {
                        mWaitingObject.wait(TIMEOUT);
                        mStop = false;
                    } catch (InterruptedException e) {
                        LogUtil.warning(TAG, e);
                    }
                }
            }
            
            try {
                Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
                KnoxContainerManager kcm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
                Bundle data = new Bundle();
                data.putString(TAG_URL, mService.getDomainUrl());
                data.putBoolean(TAG_TRUST_CERTS, mService.isTrustAllCerts());

                // Construct mcm field
                Bundle mcm = new Bundle();
                mcm.putLong(TAG_SESSION_ID, mService.getSessionId());
                mcm.putString(TAG_USER_NAME, mService.getUserName());   
                // Base64.DEFAULT output includes line breaks in long encodings.
                mcm.putString(TAG_USER_CERT, Base64.encodeToString(mService.getUserCert(), Base64.DEFAULT));                
                mcm.putString(TAG_DEVICE_ID, mService.getDeviceId());

                data.putBundle(MCM_BUNDLE_KEY, mcm);
                
                // Stays -1 in the log when the SSO service is not ready and no push is attempted.
                int pushResult = -1;
                
                // Now all is ready, try to push into SSO service
                boolean ready = Knox2SSOUtils.prepareSSOService();
                if (ready) {
                    pushResult = kcm.getEnterpriseSSOPolicy().pushSSOData("telravio", data);
                }
                LogUtil.info(TAG, "Push data to SSO Service, result=" + pushResult);
            } catch (Exception e) {
                LogUtil.warning(TAG, "Failed to write MCM authentication file to SSO Service.");
                LogUtil.warning(TAG, e);
                e.printStackTrace();
            } finally {
                // Unbinds on every path after a successful bind.
                context.unbindService(mServiceConnection);
            }
        } 
    }
}
