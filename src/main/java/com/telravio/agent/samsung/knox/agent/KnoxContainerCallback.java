/*
 * Turns Knox container status callbacks into readable text and passes that text on. The platform
 * calls updateStatus with a numeric code and a result bundle. The switch picks a message from the
 * code, and for some codes it also changes shared state: after creation it resyncs the container
 * id and marks the SSO policy changed, after removal it resets the id, and after a mount report it
 * sends a broadcast. The message is then logged and, if a handler is still attached, sent to it in
 * a Message under the key "message". After cancel, codes are still acted on and logged but no
 * longer forwarded.
 */
package com.telravio.agent.samsung.knox.agent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerCallback;

public class KnoxContainerCallback extends EnterpriseContainerCallback{
	private static final String TAG = "KnoxContainerCallback";
	private static final String ACTION_KNOX_CONTAINER_MOUNTED = "com.telravio.directcontrol.action.KNOX_CONTAINER_MOUNTED";
	/**
	 * Manager whose syncContainerId is called when the creation code arrives.
	 */
	private AbstractKnoxManager knoxAgent;
	private Handler mHandler;
	private SharedPreferences prefs;
	
	public KnoxContainerCallback(AbstractKnoxManager knoxAgent,Handler handler){
		this.knoxAgent = knoxAgent;
		this.mHandler = handler;	
		this.prefs = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getApp());
	}
	
	/**
	 * Detaches the handler, so later updateStatus calls still update state and log but send
	 * nothing.
	 */
	public void cancel(){
		this.mHandler = null;
	}

	/* Receives the status code and result data of container management operations,
	 * builds a message from them and forwards it to the handler, if any.
	 */
	@Override
	public void updateStatus(int errorcode, Bundle content) {
		LogUtil.debug(TAG, "ContainerServiceCallback:updateStatus("+errorcode+","+content.toString()+")");
		String msg = null;
		String strError = null;
		
		switch(errorcode)
		{
			// Creation branch: besides building the message, it has the manager reread the
			// container id and flags the SSO policy as changed.
			case 1001:
				int containerId = content.getInt("containerid");
				msg = "Container created with Id: " + containerId;
				LogUtil.info(TAG, msg);
				knoxAgent.syncContainerId();
				KnoxProviderUtils.setSSOPolicyChanged(true);
				break;
			case 1002:
				LogUtil.debug(TAG, "Failed to create container");
				msg = "Failed to create container";
				break;
			case 1003:
				containerId = content.getInt("containerid");
			    LogUtil.debug(TAG, "Container Removed with Id: " + containerId);
			    msg = "Container Removed with Id: " + containerId;
			    // Clears the stored id on the shared manager instance returned by getKnoxInstance.
			    AbstractKnoxManager.getKnoxInstance().resetContainerId();
			    break;
			case 1006:
			    msg = "Container Package Installed Successfully";
			    break;
			case 1007:
				strError = Integer.toString(content.getInt("pmerrorcode"));
				msg = "Container package installation failed. Error code: " + strError;
				break;
			case 1008:
				msg = "Container Package Uninstalled Successfully";
				break;
			case 1009:
				strError = Integer.toString(content.getInt("pmerrorcode"));
				msg = "Container package Uninstallation failed. Error code: " + strError;
				break;
			case 1010:
				String primaryMountStatus = content.getString("primaryMountStatus"); 
				String secondaryMountStatus = content.getString("secondaryMountStatus");
                // The primary status wins when both keys are set; if neither is present msg stays
                // null, yet the broadcast below is still sent.
                if (primaryMountStatus != null) {
				    msg = "Primary mount status : " + primaryMountStatus;
				} else if (secondaryMountStatus != null) {
				    msg = "Secondary mount status : " + secondaryMountStatus;
				}
				Intent intent = new Intent(ACTION_KNOX_CONTAINER_MOUNTED);
				SamsungAgent.getApp().sendBroadcast(intent);
				break;
			case 1011:
				int totalApkCount = content.getInt("apksCount");
				String packageName = content.getString("packageName");
				// Bundle.getInt yields 0 for a missing key, so a count of 0 falls through to the
				// per-package report; with no package name either, msg stays null.
				if (totalApkCount != 0) {
					msg = "Apks count : " + totalApkCount;
				} else if (packageName != null) {
					String packageStatus = content.getString("packageInstallStatus");
					msg = packageName + " installation status : " + packageStatus;
				}
				break;
			default:
				// Any other code, such as 1004, only produces "Return Code = 1004".
				msg = "Return Code = " + errorcode;
			 	break;
		}
		
		// A null msg means nothing is logged here and no message is sent.
		if(msg != null){
			LogUtil.debug(TAG, msg);
			if(mHandler != null){
				Bundle bundle = new Bundle();
				bundle.putString("message",msg);
				Message mHandlerMessage = new Message();
				mHandlerMessage.setData(bundle);
				mHandler.sendMessage(mHandlerMessage);
			}
		}
	}
}
