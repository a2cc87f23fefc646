/*
 * Exposes device-policy operations to bound clients through one of two binders, chosen in onBind
 * from the intent action. Every method of the Knox binder first calls verifyKnoxBindingProcess,
 * which accepts a transaction only when the calling UID equals this package's own UID; on
 * rejection it logs a warning and returns a fixed value. Accepted calls delegate either to the
 * singleton from AbstractKnoxManager.getKnoxInstance() or to SEAndroidPolicy, CertificatePolicy
 * and AuditLog instances obtained per call with the application context. Calls into those policy
 * objects catch SecurityException and fall back to the same value used for rejection, so a caller
 * cannot tell a refusal from a failure. Certificate lists cross the binder as parcelable wrapper
 * types, and ObjectConverterUtility converts them in each direction. A separate signature check
 * hashes a package's first signing certificate and looks for that hash in a static list of allowed
 * hashes.
 */
package com.telravio.agent.samsung;

import android.app.Service;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import com.telravio.agent.samsung.aidl.CertificateControlInfoSAFE;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;
import com.telravio.agent.samsung.aidl.ISAFEAgentService;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.aidl.X509CertificateSAFE;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.exchange.Knox2ExchangePolicyManager;
import com.telravio.agent.samsung.knox.exchange.KnoxExchangePolicyManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.utils.SecurityUtils;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.auditlog.AuditLog;
import com.sec.enterprise.knox.certificate.CertificateControlInfo;
import com.sec.enterprise.knox.certificate.CertificatePolicy;
import com.sec.enterprise.knox.seandroid.SEAndroidPolicy;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Samsung SAFE API service
 *
 */
public class SAFEAgentService extends Service {
    /**
     * Static, so every instance of the service in the process shares it; onBind replaces it with
     * the system service looked up under the enterprise_policy name each time onBind runs, so it
     * stays null until the first bind.
     */
    private static EnterpriseDeviceManager mEDM;

    /**
     * SHA-1 hashes (SecurityUtils.sha1 form) of the signatures allowed to call the SAFE binder.
     */
    private static final String[] CALLER_SIGNATURE_HASH_WHITELIST = {};

    /**
     * Binder for every bind but BIND_KNOX_SERVICE.
     */
    private final ISAFEAgentService.Stub mBinder = new ISAFEAgentService.Stub() {
    };

    /**
     * Binder returned only for the BIND_KNOX_SERVICE action. All of its methods follow one guard
     * pattern: verifyKnoxBindingProcess must pass before any container, SEAndroid, certificate or
     * audit-log call is made. A rejected call returns false for boolean results, -1 for int
     * results, null for String and list results, and simply returns for void ones. The guard reads
     * the binder calling UID, so it has to run on the thread handling the incoming transaction.
     */
    private final IKnoxAgentService.Stub mKnoxBinder = new IKnoxAgentService.Stub() {

        // Rejected calls return false without reaching the container manager; otherwise the
        // manager's own boolean is returned unchanged.
        @Override
        public boolean unlock() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:unlock");
                return false;
            }
            return AbstractKnoxManager.getKnoxInstance().unlock();
        }

        // Uses -1 as the rejection value, so a caller cannot tell a refused request from a -1
        // returned by the container manager itself.
        @Override
        public int removeContainer() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:removeContainer");
                return -1;
            }
            return AbstractKnoxManager.getKnoxInstance().removeContainer();
        }

        // Mirrors unlock: false on rejection, otherwise the container manager's result.
        @Override
        public boolean lock() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:lock");
                return false;
            }
            return AbstractKnoxManager.getKnoxInstance().lock();
        }

        // Returns -1 on rejection; any other value comes straight from the container manager's
        // createContainer.
        @Override
        public int createContainer() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:createContainer");
                return -1;
            }
            return AbstractKnoxManager.getKnoxInstance().createContainer();
        }

        // On rejection it returns -1 before the container manager is called; otherwise the
        // manager's status code is passed through.
        @Override
        public int applyPendingPolicies() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:applyPendingPolicies");
                return -1;
            }
            return AbstractKnoxManager.getKnoxInstance().applyPendingPolicies();
        }

        // Status codes are passed through unchanged, and -1 is also the rejection value.
        @Override
        public int getContainerStatus() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:getContainerStatus");
                return -1;
            }
            return AbstractKnoxManager.getKnoxInstance().getContainerStatus();
        }

        // False covers both rejection and the manager reporting no containers of its own.
        @Override
        public boolean hasOwnContainers() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:hasOwnContainers");
                return false;
            }
            return AbstractKnoxManager.getKnoxInstance().hasOwnContainers();
        }

        // False covers both rejection and the manager reporting no container.
        @Override
        public boolean doesContainerExist() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:doesContainerExist");
                return false;
            }
            return AbstractKnoxManager.getKnoxInstance().doesContainerExist();
        }

        // Reads the version from the EnterpriseKnoxManager singleton rather than from the
        // container manager and returns its string form; null means the call was rejected.
        @Override
        public String getSdkVersion() throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:getSdkVersion");
                return null;
            }
            return EnterpriseKnoxManager.getInstance().getVersion().toString();
        }

        // The package path, install type, callback and package name go to the container manager
        // untouched. On rejection the callback is never handed on, so the caller gets only the
        // false return.
        @Override
        public boolean installPackage(String packagePath, int installType, KnoxAppCallback callback, String packageName) throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:installPackage");
                return false;
            }
            // The outcome is logged at debug level before it is returned.
            boolean result= AbstractKnoxManager.getKnoxInstance().installPackage(packagePath, installType, callback, packageName);
            LogUtil.debug("SAFEAgentService", "Install Knox app:" + result);
            return result;
        }

        @Override
        public boolean uninstallPackage(String packageName, KnoxAppCallback callback) throws RemoteException {
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:uninstallPackage");
                return false;
            }
            boolean result = AbstractKnoxManager.getKnoxInstance().uninstallPackage(packageName, callback);
            LogUtil.debug("SAFEAgentService", "Uninstall Knox app:" + result);
            return result;
        }

        // Returns true only when the container application policy reports that the app started.
        // Rejection, a null EnterpriseContainerManager and an IllegalStateException from startApp
        // all leave result at false.
        @Override
        public boolean startApp(String packageName, String className) throws RemoteException {
            boolean result = false;
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:startApp");
                return false;
            } else {
                EnterpriseContainerManager ecm =
                        AbstractKnoxManager.getKnoxInstance().getEnterpriseContainerManager();
                // A null manager is logged at debug level only, and the method still returns the
                // initial false.
                if (ecm == null) {
                    LogUtil.debug("SAFEAgentService", "EnterpriseContainerManager object is null");
                } else {
                    // The policy object is fetched from the manager on every call instead of being
                    // kept.
                    ContainerApplicationPolicy cap = ecm.getContainerApplicationPolicy();
                    try {
                        result = cap.startApp(packageName, className);
                        LogUtil.debug("SAFEAgentService", "Start Knox app[package=" + packageName + ",class=" + className + "]:" + result);
                    } catch ( IllegalStateException e) {
                        // IllegalStateException is caught and logged here, so it never crosses the
                        // binder; no other exception type from startApp is caught.
                        LogUtil.warning("SAFEAgentService", e);
                    }
                }
            }
            return result;
        }

        // Follows the same flow as startApp but takes only a package name; the result is false
        // unless ContainerApplicationPolicy.stopApp returns true.
        @Override
        public boolean stopApp(String packageName) throws RemoteException {
            boolean result = false;
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:stopApp");
                return false;
            } else {
                EnterpriseContainerManager ecm =
                        AbstractKnoxManager.getKnoxInstance().getEnterpriseContainerManager();
                if (ecm == null) {
                    LogUtil.debug("SAFEAgentService", "EnterpriseContainerManager object is null");
                } else {
                    ContainerApplicationPolicy cap = ecm.getContainerApplicationPolicy();
                    try {
                        result = cap.stopApp(packageName);
                        LogUtil.debug("SAFEAgentService", "Stop Knox app:" + result);
                    } catch ( IllegalStateException e) {
                        LogUtil.warning("SAFEAgentService", e);
                    }
                }
            }
            return result;
        }

        // Queries the SEAndroid enforcement state. The debug entry is written before the guard, so
        // even rejected calls are logged. A SecurityException leaves retVal at false, which reads
        // the same as not enforced.
        @Override
        public boolean amsGetEnforce() throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "amsGetEnforce");
            boolean retVal = false;
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:amsGetEnforce");
                return retVal;
            }
            // SEAndroidPolicy is obtained per call with the application context, not the service
            // context.
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                retVal = mSEAndroidPolicy.amsGetEnforce();
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "amsGetEnforce " + retVal);
            return retVal;
        }

        // Turns the policy's int status into a boolean by treating 0 as success. For example, a
        // rejected call returns false directly, a SecurityException leaves ret at -1 and yields
        // false, a status of 0 yields true, and any other status such as 1 yields false.
        @Override
        public boolean amsSetEnforce(boolean value) throws RemoteException
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "amsSetEnforce value: " + value);
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:amsSetEnforce");
                return false;
            }

            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.amsSetEnforce(value);
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "amsSetEnforce: " + ret);
            return (ret == 0);
        }

        // Uses the same int-to-boolean mapping as amsSetEnforce: only a status of 0 from
        // amsSetLogLevel gives true. The flag is passed on without a range check.
        @Override
        public boolean amsSetLogLevel(int flag) throws RemoteException
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "amsSetLogLevel value: " + flag);
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:amsSetLogLevel");
                return false;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.amsSetLogLevel(flag);
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "amsSetLogLevel" + ret);
            return (ret == 0);
        }

        // Unlike the other SEAndroid methods, it logs nothing on success. False stands for
        // rejection, a SecurityException, or the mode the policy reports as false.
        @Override
        public boolean getSELinuxMode() throws RemoteException
        {
            boolean retVal = false;
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:getSELinuxMode");
                return retVal;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                retVal = mSEAndroidPolicy.getSELinuxMode();
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            return retVal;
        }

        // Returns the policy's boolean directly, so false may mean rejection, a SecurityException
        // or an unsuccessful switch.
        @Override
        public boolean setSELinuxEnforcing() throws RemoteException
        {
            boolean ret = false;
            LogUtil.debug("SAFEAgentService", "setSELinuxEnforcing()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:setSELinuxEnforcing");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.setSELinuxEnforcing();
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "setSELinuxEnforcing(): " + ret);
            return ret;
        }

        // The policy's int is returned as it is, and -1 serves both as the rejection value and as
        // the result after a SecurityException.
        @Override
        public int getSEAndroidAgent() throws RemoteException
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "getSEAndroidAgent()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:getSEAndroidAgent");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.getSEAndroidAgent();
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "getSEAndroidAgent(): " + ret);
            return ret;
        }

        // The byte array is handed to the policy without being read here. The return value is the
        // policy's raw status, or -1 on rejection or SecurityException.
        @Override
        public int setSEAppContexts(byte[] seAppContexts) throws RemoteException
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "setSEAppContexts()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:setSEAppContexts");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.setSEAppContexts(seAppContexts);
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "setSEAppContexts():" + ret);
            return ret;
        }

        // Follows the same pattern as setSEAppContexts for the file contexts buffer, with the same
        // -1 fallback.
        @Override
        public int setFileContexts(byte[] fileContexts)
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "setFileContexts()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:setFileContexts");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.setFileContexts(fileContexts);
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "setFileContexts(): " + ret);
            return ret;
        }

        // Follows the same pattern as setSEAppContexts for the property contexts buffer, with the
        // same -1 fallback.
        @Override
        public int setPropertyContexts(byte[] propertyContexts)
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "setPropertyContexts()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:setPropertyContexts");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.setPropertyContexts(propertyContexts);
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "setPropertyContexts(): " + ret);
            return ret;
        }

        // Passes a whole policy buffer to SEAndroidPolicy. The value -1 covers rejection and
        // SecurityException; other values come from the policy.
        @Override
        public int setSELinuxPolicy(byte[] sePolicy)
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "setSELinuxPolicy()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:setSELinuxPolicy");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.setSELinuxPolicy(sePolicy);
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "setSELinuxPolicy(): " + ret);
            return ret;
        }

        // Takes no input and returns the policy status, or -1 when the call is rejected or refused
        // with a SecurityException.
        @Override
        public int revokeSELinuxPolicy()
        {
            int ret = -1;
            LogUtil.debug("SAFEAgentService", "revokeSELinuxPolicy()");
            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:revokeSELinuxPolicy");
                return ret;
            }
            SEAndroidPolicy mSEAndroidPolicy = SEAndroidPolicy.getInstance(getApplicationContext());
            try {
                ret = mSEAndroidPolicy.revokeSELinuxPolicy();
            } catch (SecurityException e) {
                LogUtil.warning("SAFEAgentService", "SecurityException: " + e);
            }
            LogUtil.debug("SAFEAgentService", "revokeSELinuxPolicy():" + ret);
            return ret;
        }

        // Returns null on rejection; otherwise the identifier comes from the container manager.
        @Override
        public String getEASID()
        {
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:getEASID");
                return null;
            }
            return AbstractKnoxManager.getKnoxInstance().getEASID();
        }

        // Has no return value, so a rejected call is visible only in the warning log. Accepted
        // calls pass the nonce and the application context to the manager's startAttestation.
        @Override
        public void startAttestationProcess(String nonce) throws RemoteException {

            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:startAttestationProcess");
                return;
            }
            AbstractKnoxManager.getKnoxInstance().startAttestation(getApplicationContext(), nonce);
        }

        // Converts the parcelable wrappers to X509Certificate before calling the policy. The
        // conversion runs outside the try block, so only a SecurityException from
        // addTrustedCaCertificateList itself is caught, and it is logged at debug level rather
        // than as a warning.
        @Override
        public boolean addTrustedCaCertificateList(List<X509CertificateSAFE> certificates) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "addTrustedCaCertificateList->Begin");

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:addTrustedCaCertificateList");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());
            List<X509Certificate> certs = ObjectConverterUtility.convertToX509Certificate(certificates);

            try {
                ret = certificatePolicy.addTrustedCaCertificateList(certs);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "addTrustedCaCertificateList->end");
            return ret;
        }

        // Returns the policy's result, or false when the call is rejected or refused with a
        // SecurityException.
        @Override
        public boolean clearTrustedCaCertificateList() throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "clearTrustedCaCertificateList->Begin");

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:clearTrustedCaCertificateList");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.clearTrustedCaCertificateList();
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "clearTrustedCaCertificateList->end");
            return ret;
        }

        // The enable flag goes straight to the policy, and both the flag and the result are
        // logged.
        @Override
        public boolean enableCertificateValidationAtInstall(boolean enable) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "enableCertificateValidationAtInstall->Begin , enable=" + enable);

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:enableCertificateValidationAtInstall");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.enableCertificateValidationAtInstall(enable);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "enableCertificateValidationAtInstall->end ");
            return ret;
        }

        // Sets OCSP checking for the named package. The package name is passed on unchecked, and
        // false covers rejection, a SecurityException and an unsuccessful change.
        @Override
        public boolean enableOcspCheck(String pkgName, boolean enable) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "enableOcspCheck->Begin, pkgName=" + pkgName + ", enable=" + enable);

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:enableOcspCheck");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.enableOcspCheck(pkgName, enable);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "enableOcspCheck->end");
            return ret;
        }

        // Has the same shape as enableOcspCheck but applies to revocation checking.
        @Override
        public boolean enableRevocationCheck(String pkgName, boolean enable) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "enableRevocationCheck->Begin, pkgName=" + pkgName + ", enable=" + enable);

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:enableRevocationCheck");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.enableRevocationCheck(pkgName, enable);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "enableRevocationCheck->end");
            return ret;
        }

        // Returns null on rejection or when the policy throws SecurityException; otherwise it
        // returns the policy's CertificateControlInfo list converted to the parcelable form. Both
        // the read and the conversion sit inside the try block.
        @Override
        public List<CertificateControlInfoSAFE> getTrustedCaCertificateList() throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "getTrustedCaCertificateList->Begin");

            List<CertificateControlInfoSAFE> ret = null;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:getTrustedCaCertificateList");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                List<CertificateControlInfo> certificateInfo = certificatePolicy.getTrustedCaCertificateList();
                ret = ObjectConverterUtility.convertToCertCrtlInfoSAFEList(certificateInfo);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "getTrustedCaCertificateList->end");
            return ret;
        }

        // False may mean rejection, a SecurityException or that notifications are off.
        @Override
        public boolean isCertificateFailureNotificationEnabled() throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "isCertificateFailureNotificationEnabled->Begin");

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:isCertificateFailureNotificationEnabled");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.isCertificateFailureNotificationEnabled();
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "isCertificateFailureNotificationEnabled->end");
            return ret;
        }

        // False may mean rejection, a SecurityException or that OCSP checking is off for that
        // package.
        @Override
        public boolean isOcspCheckEnabled(String pkgName) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "isOcspCheckEnabled->Begin, pkgName=" + pkgName);

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:isOcspCheckEnabled");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.isOcspCheckEnabled(pkgName);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "isOcspCheckEnabled->end");
            return ret;
        }

        // False may mean rejection, a SecurityException or that revocation checking is off for
        // that package.
        @Override
        public boolean isRevocationCheckEnabled(String pkgName) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "isRevocationCheckEnabled->Begin, pkgName=" + pkgName);

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:isRevocationCheckEnabled");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());

            try {
                ret = certificatePolicy.isRevocationCheckEnabled(pkgName);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "isRevocationCheckEnabled->end");
            return ret;
        }

        // Mirrors addTrustedCaCertificateList: the same conversion runs outside the try block,
        // followed by removal through the policy.
        @Override
        public boolean removeTrustedCaCertificateList(List<X509CertificateSAFE> certificates) throws RemoteException
        {
            LogUtil.debug("SAFEAgentService", "removeTrustedCaCertificateList->Begin");

            boolean ret = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:removeTrustedCaCertificateList");
                return ret;
            }

            CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(getApplicationContext());
            List<X509Certificate> certs = ObjectConverterUtility.convertToX509Certificate(certificates);

            try {
                ret = certificatePolicy.removeTrustedCaCertificateList(certs);
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", e);
            }
            LogUtil.debug("SAFEAgentService", "result=" + ret);
            LogUtil.debug("SAFEAgentService", "removeTrustedCaCertificateList->end");
            return ret;
        }

        // Unlike the certificate methods, AuditLog.getInstance is called inside the try block and
        // its result is null-checked. A null instance and a SecurityException therefore both yield
        // false, and only the exception message is logged.
        @Override
        public boolean isAuditLogEnabled() throws RemoteException {
            boolean retVal = false;
            if (!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:isAuditLogEnabled");
                return retVal;
            }

            try {
                AuditLog auditLogService = AuditLog.getInstance(getApplicationContext());
                if (auditLogService != null) {
                    retVal = auditLogService.isAuditLogEnabled();
                }
            } catch (SecurityException e) {
                LogUtil.debug("SAFEAgentService", " isAuditLogEnabled " + e.getMessage());
            }
            LogUtil.debug("SAFEAgentService", "isAuditLogEnabled: " + retVal);
            return retVal;
        }

        // The type code is forwarded unchanged to the container manager; the begin and end entries
        // are logged only after the guard passes.
        @Override
        public boolean syncKnoxPolicy(int type) {
            boolean retVal = false;

            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:syncKnoxPolicy");
                return retVal;
            }

            LogUtil.debug("SAFEAgentService", "syncKnoxPolicy-->begin, type="+type);
            retVal = AbstractKnoxManager.getKnoxInstance().syncKnoxPolicy(type);
            LogUtil.debug("SAFEAgentService", "syncKnoxPolicy-->end,  result=" + retVal);
            return retVal;
        }

        // Applies the generic VPN policy and then the Knox VPN policy; each of them signals
        // success with 0.
        @Override
        public boolean clearKnoxVpn() throws RemoteException {
            boolean retVal = false;

            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:clearKnoxVpn");
                return retVal;
            }

            // The Knox VPN policy is only applied once the generic VPN policy succeeded
            retVal = (AbstractKnoxManager.getKnoxInstance().applyKnoxGenericVpnPolicy() == 0
                    && AbstractKnoxManager.getKnoxInstance().applyKnoxVpnPolicy() == 0);
            // For example, if the generic policy returns 1, the second call never runs and the
            // result is false; only 0 from both gives true.
            LogUtil.debug("SAFEAgentService", "clearKnoxVpn,  result=" + retVal);
            return retVal;    }

        // Chooses the Exchange policy manager by the container's Knox version and passes the
        // correlation id to its manual account update. A version other than KNOX1 or KNOX2 is only
        // logged.
        @Override
        public boolean manuallyUpdateKnoxExchangeAccount (String correlationId)
                throws RemoteException {

            if(!verifyKnoxBindingProcess()) {
                LogUtil.warning("SAFEAgentService", "Request doesn't come from authorized source:manuallyUpdateKnoxExchangeAccount");
                return false;
            }
            AbstractKnoxManager.KNOX_VERSION version;
            version = AbstractKnoxManager.getKnoxInstance().getKnoxVersion();

            // Comparing ordinals gives the same result as comparing the enum constants directly.
            // getKnoxVersion must not return null, or the ordinal() call throws.
            if (version.ordinal() ==  AbstractKnoxManager.KNOX_VERSION.KNOX1.ordinal()) {
                // Each branch uses its manager's getInstance accessor rather than creating a
                // manager here.
                KnoxExchangePolicyManager km = KnoxExchangePolicyManager.getInstance();
                km.manuallyUpdateKnoxExchangeAccount(correlationId);
            } else if (version.ordinal() ==  AbstractKnoxManager.KNOX_VERSION.KNOX2.ordinal()) {
                Knox2ExchangePolicyManager k2xm = Knox2ExchangePolicyManager.getInstance();
                k2xm.manuallyUpdateKnoxExchangeAccount(correlationId);
            } else {
                LogUtil.debug("SAFEAgentService", "wrong knox version.....");
            }
            return false;
        }
    };

    /**
     * Only logs and defers to Service.onCreate; both binders are built as field initialisers when
     * the instance is created.
     */
    @Override
    public void onCreate() {
        LogUtil.info("SAFEAgentService", "onCreate");
        super.onCreate();
    }

    /**
     * Picks the binder from the intent action: BIND_KNOX_SERVICE returns mKnoxBinder, while
     * BIND_SAFE_SERVICE, any other action and a null action all return mBinder. For example, an
     * explicit intent with no action gets mBinder. Android may reuse a returned binder for an
     * equal intent, so onBind and its mEDM lookup may not run on every bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The service is looked up by its string name and the result is cast; an unknown name
        // makes getSystemService return null.
        mEDM = (EnterpriseDeviceManager)getSystemService("enterprise_policy");
        final String action = intent.getAction();
        LogUtil.info("SAFEAgentService", "onBind, action=" + intent.getAction());
        // The null check keeps the equals calls below from running on a missing action.
        if (action !=null) {
            if (action.equals("com.telravio.agent.samsung.action.BIND_SAFE_SERVICE")) {
                return mBinder;
            }
            if (action.equals("com.telravio.agent.samsung.action.BIND_KNOX_SERVICE")){
                return mKnoxBinder;
            }
        }
        return mBinder;
    }

    /**
     * Accepts the caller only if every package registered under its UID passes
     * checkCallerSignature; the first package that fails is logged and ends the check with false.
     */
    private boolean ensureCallerPermission() {
        // The stub's getCallingUid is Binder.getCallingUid, which gives the sender's UID only
        // while a binder transaction is being handled.
        final int uid = ISAFEAgentService.Stub.getCallingUid();
        // Several packages can share one UID, so the loop checks each of them.
        final String[] packages = getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String pkg : packages) {
                if (!checkCallerSignature(pkg)) {
                    LogUtil.warning("SAFEAgentService", "Caller [" + pkg + "] has no permission to access agent, return...");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Accepts a call only when the calling UID equals the UID this package runs under, read from
     * its own PackageInfo. For example, a call from another app with UID 10123 is refused by an
     * app running as 10087, while code running under UID 10087 passes. NameNotFoundException
     * leaves the result false, and the outcome is logged at debug level on every call.
     */
    private boolean verifyKnoxBindingProcess() {
        boolean isValidBinding = false;
        try {
            int callingUid = ISAFEAgentService.Stub.getCallingUid();
            // Flags of 0 are enough here because only applicationInfo.uid is read.
            PackageInfo info = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            int currentUid = info.applicationInfo.uid;

            if (callingUid == currentUid) isValidBinding = true;
        } catch (PackageManager.NameNotFoundException e) {
            isValidBinding = false;
            LogUtil.error("SAFEAgentService", e.getMessage());
        }
        LogUtil.debug("SAFEAgentService", "Knox Service Binding check result :" + isValidBinding);
        return isValidBinding;
    }

    /**
     * Loads the package with GET_SIGNATURES, hashes only its first signature with
     * SecurityUtils.sha1 and looks for an exact string match in the allowed list. The comparison
     * is case- and format-sensitive, so entries must be written exactly as sha1 produces them. A
     * package that is not found is logged and gives false, as does a hash with no match.
     */
    private boolean checkCallerSignature(final String packageName) {
        boolean result = false;
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Only index 0 is read, so for a package with several signers the other signatures are
            // ignored.
            byte[] signature  = pkgInfo.signatures[0].toByteArray();

            final String signatureHash = SecurityUtils.sha1(signature);
            for (String hash: CALLER_SIGNATURE_HASH_WHITELIST) {
                // The loop stops at the first matching hash, since one match is enough.
                if (signatureHash.equals(hash))  {
                    result = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("SAFEAgentService", e.getMessage());
        }
        return result;
    }
}
