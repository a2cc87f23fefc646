/*
 * Makes sure the container's "telravio" SSO entry is ready before data is pushed to it.
 * Preparation is gated by the installed flag that the intent services write under
 * KnoxIntentService.PREF_SSO_SERVICE_INSTALLED. prepareSSOService asks the Knox 2
 * EnterpriseSSOPolicy, starts setup if it is needed, and polls on the calling thread.
 */
package com.telravio.agent.samsung.knox;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;

public final class Knox2SSOUtils {
    /**
     * Polling stops once retry exceeds this: at most 11 sleeps of 500 ms, about 5.5 seconds.
     */
    private static final int MAX_RETRY_FOR_SSO_SETUP = 10;
    
    private static final String TAG = "Knox2SSOUtils";

    private Knox2SSOUtils() {
        // Empty
    }
    
    /**
     * Returns true once the container's "telravio" SSO is ready. If it is not ready, this runs
     * setupSSO and polls. Returns false at once when the service is not marked installed.
     */
    public static boolean prepareSSOService() {
        boolean ready = false;
        
        if (!isSSOServiceInstalled()) {
            LogUtil.warning(TAG, "SSO Service is not installed, skip prepare.");
            ready = false;
        } else {
            Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
            KnoxContainerManager kcm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
            EnterpriseSSOPolicy ssoPolicy = kcm.getEnterpriseSSOPolicy();
            ready = ssoPolicy.isSSOReady("telravio");
            if (ready) {
                LogUtil.debug(TAG, "SSO is ready, no need to run setup");
                return true;
            }
            int retry = 0;
            try {
                // An exception from setupSSO or from the sleep ends polling early, and the result
                // still comes from the final check below.
                ssoPolicy.setupSSO("telravio");
                LogUtil.info(TAG, "Trigger SSO Setup, then sleep for a while");
                while (!ready) {
                    Thread.sleep(500);
                    ready = ssoPolicy.isSSOReady("telravio");
                    LogUtil.debug(TAG, "Sleep 0.5 second, isReady=" + ready);
                    retry++;
                    if (retry > MAX_RETRY_FOR_SSO_SETUP) {
                        break;
                    }
                }                
            } catch (Exception e) {
                LogUtil.warning(TAG, e);
            }     
            // Rechecked after the loop so the answer reflects the policy's state even when polling
            // ended by exception or by the retry limit.
            ready = ssoPolicy.isSSOReady("telravio");
            LogUtil.info(TAG, "Returning SSO ready:" + ready);
        }
        
        return ready;
    }
    
    /**
     * Reads the agent app's default shared preferences and returns false when the key was never
     * written.
     */
    public static boolean isSSOServiceInstalled() {
        String prefName = KnoxIntentService.PREF_SSO_SERVICE_INSTALLED;
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getApp());
        return appPrefs.getBoolean(prefName, false);
    }
}
