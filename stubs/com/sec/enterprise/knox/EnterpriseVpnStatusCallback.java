/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

/** Receives the status of a premium VPN connection, e.g. 6 once it is removed. */
public abstract class EnterpriseVpnStatusCallback {

    public abstract void updateStatus(String profileName, int status, String data);
}
