package com.telravio.agent.samsung.aidl;

import com.telravio.agent.samsung.aidl.CertificateControlInfoSAFE;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.aidl.X509CertificateSAFE;

/** The Knox binder that SAFEAgentService returns for BIND_KNOX_SERVICE. */
interface IKnoxAgentService {
    boolean unlock();
    int removeContainer();
    boolean lock();
    int createContainer();
    int applyPendingPolicies();
    int getContainerStatus();
    boolean hasOwnContainers();
    boolean doesContainerExist();
    String getSdkVersion();
    boolean installPackage(String packagePath, int installType, KnoxAppCallback callback, String packageName);
    boolean uninstallPackage(String packageName, KnoxAppCallback callback);
    boolean startApp(String packageName, String className);
    boolean stopApp(String packageName);
    boolean amsGetEnforce();
    boolean amsSetEnforce(boolean value);
    boolean amsSetLogLevel(int flag);
    boolean getSELinuxMode();
    boolean setSELinuxEnforcing();
    int getSEAndroidAgent();
    int setSEAppContexts(in byte[] seAppContexts);
    int setFileContexts(in byte[] fileContexts);
    int setPropertyContexts(in byte[] propertyContexts);
    int setSELinuxPolicy(in byte[] sePolicy);
    int revokeSELinuxPolicy();
    String getEASID();
    void startAttestationProcess(String nonce);
    boolean addTrustedCaCertificateList(in List<X509CertificateSAFE> certificates);
    boolean clearTrustedCaCertificateList();
    boolean enableCertificateValidationAtInstall(boolean enable);
    boolean enableOcspCheck(String pkgName, boolean enable);
    boolean enableRevocationCheck(String pkgName, boolean enable);
    List<CertificateControlInfoSAFE> getTrustedCaCertificateList();
    boolean isCertificateFailureNotificationEnabled();
    boolean isOcspCheckEnabled(String pkgName);
    boolean isRevocationCheckEnabled(String pkgName);
    boolean removeTrustedCaCertificateList(in List<X509CertificateSAFE> certificates);
    boolean isAuditLogEnabled();
    boolean syncKnoxPolicy(int type);
    boolean clearKnoxVpn();
    boolean manuallyUpdateKnoxExchangeAccount(String correlationId);
}
