/*
 * Stand-in of the MCM authentication service that the management app runs on a real device. Not
 * part of the agent: the host binds it under the component that Knox2MCMLocalAuthGenerator asks
 * for, and it answers from the values the host gives its constructor.
 */
package standin.mcm;

import com.telravio.mcm.aidl.IMCMAuthService;

public class MCMAuthService extends IMCMAuthService.Stub {
    private final String domainUrl;
    private final boolean trustAllCerts;
    private final long sessionId;
    private final String userName;
    private final byte[] userCert;
    private final String deviceId;

    public MCMAuthService(String domainUrl, boolean trustAllCerts, long sessionId, String userName,
            byte[] userCert, String deviceId) {
        this.domainUrl = domainUrl;
        this.trustAllCerts = trustAllCerts;
        this.sessionId = sessionId;
        this.userName = userName;
        this.userCert = userCert;
        this.deviceId = deviceId;
    }

    @Override
    public String getDomainUrl() {
        return domainUrl;
    }

    @Override
    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public byte[] getUserCert() {
        return userCert;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }
}
