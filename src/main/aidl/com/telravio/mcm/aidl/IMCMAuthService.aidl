package com.telravio.mcm.aidl;

/** The MCM authentication service that Knox2MCMLocalAuthGenerator reads the session from. */
interface IMCMAuthService {
    String getDomainUrl();
    boolean isTrustAllCerts();
    long getSessionId();
    String getUserName();
    byte[] getUserCert();
    String getDeviceId();
}
