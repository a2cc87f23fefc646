/*
 * Applies a list of generic VPN profiles to vendor VPN clients through Knox GenericVpnPolicy, on
 * the device and, when the device runs Knox 2 and the container status check passes, inside the
 * container as well. doApplyPolicy walks the profiles and branches on each profile's status to
 * add, re-add or remove it. It writes the resulting status back through KnoxProviderUtils, keyed
 * by the profile's original name. Adding and removing go through addNewVpnProfile and
 * removeVpnProfileFromVPNClient, which install or delete a PKCS12 user certificate themselves for
 * one vendor package instead of handing it to the VPN client. After the loop the per-app and
 * per-device-app VPN policies are re-applied, and a notification reports how many profiles
 * succeeded.
 */
package com.telravio.agent.samsung.knox.vpn19;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.SecurityPolicy;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.IOUtils;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.utils.KeyStoreUtils;
import com.sec.enterprise.knox.GenericVpnPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractKnoxGenericVpnPolicyManager extends AbstractGenericVpnPolicyManager {

    private static final String TAG = "AbstractKnoxGenericVpnPolicyManager";
    /**
     * Upper bound on a container profile name's length with the postfix included; see the
     * truncation in doApplyPolicy.
     */
    private static final int MAX_LENGHT_OF_VPN_NAME = 15;
    /**
     * Appended to every container profile name, so the container copy "abc_" of a profile is
     * always named differently from the device copy "abc".
     */
    private static final String CONTAINER_VPN_NAME_POSTFIX = "_";

    /**
     * Apply, change or delete the given generic vpn profiles in the device and, on Knox 2, in the container.
     */
    protected boolean doApplyPolicy(List<GenericVpnProfile> vpnProfiles, boolean isOldIPSecSource) {
        // This holds the result of the last profile that went through an apply branch. True is
        // returned only if it applied and every profile counted as a success.
        boolean applied = false;
        // totalCount counts every profile visited, while successCount counts only full applies and
        // deletions; both feed the notification and the final return check.
        int totalCount = 0 ;
        int successCount = 0 ;
        int applyStatus = 0;
        // Saved before any container step rewrites vpnProfile.profileName, so provider updates,
        // provider deletes and detailStatus keys always use the unshortened name.
        String orgProfileName = null;
        // Holds the per-profile outcome under a fixed prefix plus the original name; a duplicated
        // name keeps only the later result, and deleted profiles are never entered.
        HashMap<String, Boolean> detailStatus = new HashMap<String, Boolean>();

        // Any of the caught runtime exceptions ends the whole loop: later profiles are skipped and
        // reapplyPerAppVpnPolicy is not reached, but the notification below still runs with the
        // counts gathered so far.
        try {
            for (GenericVpnProfile vpnProfile : vpnProfiles) {
                totalCount++ ;
                // Bound for every profile, deletions included; a null result makes the add
                // branches count the device side as failed and makes deletion skip the device
                // removal.
                GenericVpnPolicy vpnPolicy = bindVpnVendor(vpnProfile.vendorPackage);

                orgProfileName = vpnProfile.profileName;
                boolean isKnox2Device = AbstractKnoxManager.getKnoxInstance().getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX2;
                GenericVpnPolicy vpnPolicyInContainer = null;
                String shortContainerProfileName = null;
                // The container client is bound and the container name is computed only on Knox 2
                // when the container status check passes; otherwise both stay null.
                if(isKnox2Device&&isContainerPolicyAllowed()){
                    vpnPolicyInContainer = bindContainerVpnVendor(vpnProfile.vendorPackage);
                    shortContainerProfileName = orgProfileName;
                    // Example: a 20-character name keeps its first 14 characters plus "_", 15 in
                    // all; a 15-character name also becomes 14 plus "_"; a 10-character name only
                    // gains "_", giving 11.
                    if(orgProfileName != null && orgProfileName.length() >= MAX_LENGHT_OF_VPN_NAME){
                        shortContainerProfileName = orgProfileName.substring(0,MAX_LENGHT_OF_VPN_NAME-1);
                    }
                    // A null original name yields "null_" here, because string concatenation turns
                    // null into "null".
                    shortContainerProfileName = shortContainerProfileName+CONTAINER_VPN_NAME_POSTFIX;
                }
                // STATUS_NEW means add or replace, STATUS_DELETED means remove, and STATUS_COMPLETED or
                // STATUS_PARTIALLY_APPLIED mean add only if missing. STATUS_COMPLETED and
                // STATUS_PARTIALLY_APPLIED are the statuses this method writes back after a full or
                // partial apply.
                if (vpnProfile.status == GenericVpnProfile.STATUS_NEW) {
                    //apply VPN2 policy
                    // 1/add vpn profile to vpn client admin
                    boolean isApplyForDevice = true;
                    boolean isApplyForContainer = true;
                    // Any profile with the same name is removed first, so STATUS_NEW replaces it;
                    // the device result is only the createVpnProfile outcome reported by
                    // addNewVpnProfile.
                    if (vpnPolicy != null) {
                        //remove old one
                        removeVpnProfileFromVPNClient(vpnPolicy, vpnProfile, false);
                        isApplyForDevice = addNewVpnProfile(vpnPolicy, vpnProfile,false);
                    }else {
                        isApplyForDevice = false;
                    }
                    // 1/2 in container
                    if(isKnox2Device&&vpnProfile.profileAttribute.vpnRouteType == GenericVpnProfile.ROUTE_TYPE_SYSTEM&&isContainerPolicyAllowed()){
                        if(vpnPolicyInContainer != null){
                            // The profile object itself is renamed in both name fields, because
                            // removeVpnProfileFromVPNClient reads profileName and addNewVpnProfile
                            // reads profileAttribute.profileName; the change stays on the object
                            // after this method returns.
                            vpnProfile.profileName = shortContainerProfileName;
                            vpnProfile.profileAttribute.profileName = shortContainerProfileName;
                            removeVpnProfileFromVPNClient(vpnPolicyInContainer, vpnProfile,true);
                            isApplyForContainer = addNewVpnProfile(vpnPolicyInContainer, vpnProfile, true);
                        }else{
                            isApplyForContainer = false;
                        }


                    }

                    // Example: device succeeds and container fails gives applied false and
                    // STATUS_PARTIALLY_APPLIED; both succeed gives STATUS_COMPLETED and one more
                    // success.
                    applied = isApplyForDevice&isApplyForContainer;
                    // 2/ update profile status in DB
                    if (applied) {
                        applyStatus = GenericVpnProfile.STATUS_COMPLETED;
                        successCount++ ;
                    } else {
                        // STATUS_PARTIALLY_APPLIED marks a partial apply, where exactly one of device and
                        // container succeeded. STATUS_NEW means both failed.
                        applyStatus = GenericVpnProfile.STATUS_NEW;
                        if(isApplyForDevice&&!isApplyForContainer){
                            applyStatus = GenericVpnProfile.STATUS_PARTIALLY_APPLIED;
                        }else if(!isApplyForDevice&&isApplyForContainer){
                            applyStatus = GenericVpnProfile.STATUS_PARTIALLY_APPLIED;
                        }
                    }
                    detailStatus.put("knox_vpn_account_name" + orgProfileName, applied) ;
                    // isOldIPSecSource picks which provider methods update and delete the stored
                    // profile, and also which re-apply path runs after the loop.
                    if (isOldIPSecSource)
                        KnoxProviderUtils.updateVpnProfile(orgProfileName, applyStatus);
                    else
                        KnoxProviderUtils.updateGenericVpnProfile(orgProfileName, applyStatus);

                } else if (vpnProfile.status == GenericVpnProfile.STATUS_DELETED) {
                    //remove policy
                    //remove vpn profile from VPN client admin
                    if (vpnPolicy != null)
                        removeVpnProfileFromVPNClient(vpnPolicy, vpnProfile, false);
                    // Container removal needs a bound container client, a ROUTE_TYPE_SYSTEM profile and
                    // a created container, the same conditions as the add path.
                    if(isKnox2Device&&vpnPolicyInContainer != null&&vpnProfile.profileAttribute.vpnRouteType == GenericVpnProfile.ROUTE_TYPE_SYSTEM&&isContainerPolicyAllowed()){
                        vpnProfile.profileName = shortContainerProfileName;
                        vpnProfile.profileAttribute.profileName = shortContainerProfileName;
                        removeVpnProfileFromVPNClient(vpnPolicyInContainer, vpnProfile,true);
                    }
                    // A deletion always counts as a success, whether or not either client held the
                    // profile or had a client bound.
                    successCount++ ;
                    //remove vendor cert file from file system
                    removeCertFile(vpnProfile);
                    if (isOldIPSecSource)
                        KnoxProviderUtils.deleteVpnProfile(orgProfileName);
                    else
                        KnoxProviderUtils.deleteGenericVpnProfile(orgProfileName);
                } else if (vpnProfile.status == GenericVpnProfile.STATUS_PARTIALLY_APPLIED
                        ||vpnProfile.status == GenericVpnProfile.STATUS_COMPLETED) {
                    //apply VPN2 policy
                    // 1/add vpn profile to vpn client admin if it does not exist yet
                    boolean isApplyForDevice = true;
                    boolean isApplyForContainer = true;
                    if (vpnPolicy != null) {
                        // An existing profile is left untouched and counted as applied; only a
                        // missing one is created, so a profile absent from a client is recreated
                        // on a later run.
                        if(vpnPolicy.getVpnProfile(vpnProfile.profileName) == null)
                            isApplyForDevice = addNewVpnProfile(vpnPolicy, vpnProfile, false);
                    }
                    else{
                        isApplyForDevice = false;
                    }
                    if(isKnox2Device&&vpnProfile.profileAttribute.vpnRouteType == GenericVpnProfile.ROUTE_TYPE_SYSTEM&&isContainerPolicyAllowed()){
                        if(vpnPolicyInContainer != null){
                            vpnProfile.profileName = shortContainerProfileName;
                            vpnProfile.profileAttribute.profileName = shortContainerProfileName;

                            // The lookup uses the shortened name set just above, which is the name
                            // the container copy was created under.
                            if(vpnPolicyInContainer.getVpnProfile(vpnProfile.profileName) == null)
                                isApplyForContainer = addNewVpnProfile(vpnPolicyInContainer, vpnProfile, true);
                        }else{
                            isApplyForContainer = false;
                        }

                    }

                    applied = isApplyForDevice&isApplyForContainer;
                    // 2/ update profile status in DB
                    if (applied) {
                        applyStatus = GenericVpnProfile.STATUS_COMPLETED;
                        successCount++ ;
                    } else {
                        applyStatus = GenericVpnProfile.STATUS_NEW;
                        if(isApplyForDevice&&!isApplyForContainer){
                            applyStatus = GenericVpnProfile.STATUS_PARTIALLY_APPLIED;
                        }else if(!isApplyForDevice&&isApplyForContainer){
                            applyStatus = GenericVpnProfile.STATUS_PARTIALLY_APPLIED;
                        }
                    }
                    detailStatus.put("knox_vpn_account_name" + orgProfileName, applied) ;
                    if (isOldIPSecSource)
                        KnoxProviderUtils.updateVpnProfile(orgProfileName, applyStatus);
                    else
                        KnoxProviderUtils.updateGenericVpnProfile(orgProfileName, applyStatus);

                }
            }
            // Reached only when the loop finishes without one of the caught exceptions.
            reapplyPerAppVpnPolicy(isOldIPSecSource);

        } catch (SecurityException e) {
            LogUtil.warning(TAG, "Failed to apply generic knox vpn policy. \n" + e);
        } catch (UnsupportedOperationException e){
            LogUtil.error(TAG, "UnsupportedOperationException: " + e);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "IllegalStateException: " + e);
        } catch (IllegalArgumentException e) {
            LogUtil.warning(TAG, "Failed to apply generic knox vpn policy. \n" + e);
        }
        KnoxNotificationUtils.notify("knox_vpn_account", totalCount, successCount, detailStatus);
        // An empty list returns false, since applied keeps its initial value; if every profile
        // succeeds and reapplyPerAppVpnPolicy then throws a caught exception, the result can still
        // be true.
        return applied && successCount == totalCount;
    }

    /**
     * Not supported by this policy manager.
     * @throws UnsupportedOperationException always
     */
    @Override
    public boolean isAllowed(int containerId){
        throw new UnsupportedOperationException();
    }

    /**
     * VPN policy always allow to be applied when policy file can be sync down.
     * @return true is policy can be applied.
     */
    @Override
    public boolean isAllowed(){
        return true;
    }

    /**
     * isOldIPSecSource chooses between the IPSec and the generic manager methods; per-device-app
     * settings are always re-applied, and per-app settings only when the container status check
     * passes.
     */
    protected void reapplyPerAppVpnPolicy(boolean isOldIPSecSource){
        //force-apply Per-App-VPN policy
        if(isOldIPSecSource) {
            LogUtil.debug(TAG, "Knox ipsec generic vpn policy applied, try to re-apply Per-App-VPN/Per-Device-App-VPN settings");
            AbstractKnoxManager mgr = AbstractKnoxManager.getKnoxInstance();
            mgr.applyPerDeviceAppVpnPolicy(true);
            if (isContainerPolicyAllowed())
                mgr.applyPerAppVpnPolicy(true);
        }else {
            LogUtil.debug(TAG, "Knox generic vpn policy applied, try to re-apply Per-App-VPN/Per-Device-App-VPN settings");
            AbstractKnoxManager mgr = AbstractKnoxManager.getKnoxInstance();
            mgr.applyGenericPerDeviceAppVpnPolicy(true);
            if (isContainerPolicyAllowed())
                mgr.applyGenericPerAppVpnPolicy(true);
        }
    }

    /**
     * Not cached: each call queries the Knox manager's container status again, so callers see the
     * current state.
     */
    protected boolean isContainerPolicyAllowed(){
        boolean isContainerAllowed = false;
        int status = AbstractKnoxManager.getKnoxInstance().getContainerStatus();
        // 91: container created
        if (status == 91) {
            isContainerAllowed = true;
        }
        return isContainerAllowed;
    }

    /**
     * Add new vpn profile
     *
     * @return true if the vpn profile was created successfully
     */
    private boolean addNewVpnProfile(GenericVpnPolicy vpnPolicy, GenericVpnProfile vpnProfile,boolean isContainerPolicy) {
        // Returns only whether createVpnProfile returned 0; the auto-retry, mode, server-cert and
        // certificate steps after it run even when creation failed, and their results are only
        // logged.
        String alias;
        boolean bStatus;
        int ret;
        // 1.1/ Create VPN configuration
        boolean isCreateSuccess = false;
        // Every setting call addresses the profile by profileAttribute.profileName, which for
        // container profiles is the shortened name set in doApplyPolicy.
        alias = vpnProfile.profileAttribute.profileName;

        String vpnJson = vpnProfile.toJsonProfileText();
        ret = vpnPolicy.createVpnProfile(vpnJson);
        LogUtil.debug(TAG, "Create vpn profile [" + alias + "]: " + vpnProfile.toJsonProfileText());
        isCreateSuccess = (ret == 0) ? true : false;
        LogUtil.debug(TAG, "Create vpn profile [" + alias + "]: " + ret);

        // 1.2/ Set the auto retry on connection error
        bStatus = vpnPolicy.setAutoRetryOnConnectionError(alias,vpnProfile.autoRetry);
        LogUtil.debug(TAG, "call setAutoRetryOnConnectionError: " + bStatus);

        // 1.3/ Configure the VPN mode of operation
        ret = vpnPolicy.setVpnModeOfOperation(alias,vpnProfile.vpnModeOfOperation);
        LogUtil.debug(TAG, "call setVpnModeOfOperation: " + ret);

        // 1.4/  set the user-acceptance criteria for accepting a server-side certificate
        bStatus = vpnPolicy.setServerCertValidationUserAcceptanceCriteria(alias,
                vpnProfile.serverCertValidation, vpnProfile.serverCertValidationCondition, vpnProfile.serverCertValidationFrequency);
        LogUtil.debug(TAG, "call setServerCertValidationUserAcceptanceCriteria: " + bStatus);

        // 1.5/  Configure the CA certificate(if any)
        if (vpnProfile.needCACertificate()) {
            byte[] caPem = IOUtils.readBytes(vpnProfile.caCertPath);
            bStatus = vpnPolicy .setCACertificate(alias,caPem);
            LogUtil.debug(TAG, "call setCACertificate: " + bStatus);
        }

        // 1.6/ Configure the user certificate (if any)
        if (vpnProfile.needUserCertificate()) {
            byte[] uc = IOUtils.readBytes(vpnProfile.userCertPath);
            // For this one vendor package, the PKCS12 user certificate is installed into the
            // device or container keystore under the vendor profile's alias instead of being given
            // to the VPN client; removeVpnProfileFromVPNClient removes it the same way.
            if(vpnProfile.vendorPackage.equals("net.juniper.junos.pulse.android")){
                installCertificate(isContainerPolicy, uc, vpnProfile.vendorProfile.getJuniperCertAlias(), vpnProfile.userCertPassword);
            }else {
                boolean result = vpnPolicy.setUserCertificate(alias, uc, vpnProfile.userCertPassword);
                LogUtil.debug(TAG, "call setUserCertificate: " + result);
            }
        }

        return isCreateSuccess;
    }

    /**
     * Remove vpn profile from Knox VPN client admin
     */
    private void removeVpnProfileFromVPNClient(GenericVpnPolicy vpnPolicy, GenericVpnProfile vpnProfile, boolean isContainerPolicy) {
        String vpnName;
        boolean bStatus;
        int ret;
        // Does nothing when this client has no profile with profileName, and certificate removal
        // is then skipped too.
        if(vpnPolicy.getVpnProfile(vpnProfile.profileName) != null){
            AbstractKnoxManager knoxMgr = AbstractKnoxManager.getKnoxInstance();
            // The container id is fetched for every existing profile but used only for removing
            // container packages.
            int containerId = knoxMgr.getContainerId();
            // 1/ remove vpn profile from vpn client admin
            vpnName = vpnProfile.profileName;

            //Remove all allowed app for vpn client
            if (vpnProfile.profileAttribute.vpnRouteType == GenericVpnProfile.ROUTE_TYPE_PER_APP) {
                String[] appList = null;
                appList = vpnPolicy.getAllPackagesInVpnProfile(vpnName);
                if (appList != null)
                    vpnPolicy.removePackagesFromVpn(appList, vpnName);
                if(isContainerPolicyAllowed()){
                    // container
                    appList = vpnPolicy.getAllContainerPackagesInVpnProfile(containerId, vpnName);
                    if (appList != null)
                        vpnPolicy.removeContainerPackagesFromVpn(containerId, appList, vpnName);
                }

                // deactivate the VPN profile
                bStatus = vpnPolicy.activateVpnProfile(vpnName, false) == 0;
            }
            ret = vpnPolicy.removeVpnProfile(vpnName);
            LogUtil.debug(TAG, "Try to remove previous vpn profile: " + vpnName + ", result=" + ret);

            // 2/ Remove the user certificate installed for the Juniper client
            if (vpnProfile.needUserCertificate()
                    && vpnProfile.vendorPackage.equals("net.juniper.junos.pulse.android")) {
                removeCertificate(isContainerPolicy, vpnProfile.userCertPath,
                        vpnProfile.userCertPassword, vpnProfile.vendorProfile.getJuniperCertAlias());
            }
        }
    }

    /**
     * Remove vendor CA cert and user cert files
     */
    private void removeCertFile(GenericVpnProfile vpnProfile){
        // 1 remove CA cert file from file system.
        if (vpnProfile.needCACertificate()) {
            IOUtils.removeFile(vpnProfile.caCertPath);
        }
        // 2 remove user cert file from file system
        if (vpnProfile.needUserCertificate()) {
            IOUtils.removeFile(vpnProfile.userCertPath);
        }
    }

    /**
     * The device path installs through EnterpriseDeviceManager's SecurityPolicy, while the
     * container path requires isLaterThenKnox2Dot1 and uses the container manager's keystore; on
     * older Knox the container path does nothing, and the result is only logged.
     */
    private void installCertificate(boolean isContainerPolicy,byte[] certData, final String certName, final String certPassword ) {
        LogUtil.debug(TAG, "installCertificate begin certName: " + certName + ", isInContainer =" +isContainerPolicy );
        boolean result = false;

        if(!isContainerPolicy){
            EnterpriseDeviceManager mEDM = (EnterpriseDeviceManager) SamsungAgent.getApp().getSystemService("enterprise_policy");
            result = mEDM.getSecurityPolicy().installCertificate("PKCS12",
                    certData, certName, certPassword);
        }else{
            if (AbstractKnoxManager.getKnoxInstance().isLaterThenKnox2Dot1()) {
                // This cast relies on the isLaterThenKnox2Dot1 check above.
                final Knox2Manager knoxManager = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
                KnoxContainerManager kcm = knoxManager.getKnoxContainerManager(SamsungAgent.getApp());
                SecurityPolicy securityPolicy = kcm.getSecurityPolicy();
                try {
                    result = securityPolicy.installCertificateToKeystore("PKCS12", certData, certName, certPassword, 4);
                } catch(SecurityException e) {
                    LogUtil.debug(TAG, "SecurityException = " + e);
                }
            }
        }
        LogUtil.debug(TAG, "installCertificate result = " +result );
    }

    /**
     * Acts only if isCertExist finds certName in the matching store. The container deletion needs
     * the certificate object, so it reloads the PKCS12 file at certPath with the password and
     * passes its X509 certificate to the keystore deletion.
     */
    private void removeCertificate(boolean isContainerPolicy,String certPath, final String certPassword , String certName ) {
        LogUtil.debug(TAG, "removeCertificate begin certName: " + certName + ", isInContainer =" +isContainerPolicy );
        boolean result = false;
        if(isCertExist(isContainerPolicy, certName)){
            if(!isContainerPolicy){
                EnterpriseDeviceManager mEDM = (EnterpriseDeviceManager)SamsungAgent.getApp().getSystemService("enterprise_policy");
                SecurityPolicy securityPolicy = mEDM.getSecurityPolicy();
                result = securityPolicy.removeCertificate(certName, "USRCERT_");
            }else {
                if (AbstractKnoxManager.getKnoxInstance().isLaterThenKnox2Dot1()) {
                    Knox2Manager knoxManager = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
                    KnoxContainerManager kcm = knoxManager.getKnoxContainerManager(SamsungAgent.getApp());
                    SecurityPolicy securityPolicy = kcm.getSecurityPolicy();
                    try {
                        KeyStore keystore = KeyStoreUtils.loadCertFromFile(certPath, certPassword.toCharArray());
                        X509Certificate cert = null;
                        if (keystore != null) {
                            try {
                                // When the file holds several X509 entries, the last alias
                                // enumerated wins, because each match overwrites cert.
                                for (Enumeration<String> e = keystore.aliases(); e.hasMoreElements(); /* empty */) {
                                    String alias = e.nextElement();
                                    Certificate c = keystore.getCertificate(alias);
                                    if (c instanceof X509Certificate) {
                                        cert = (X509Certificate) c;
                                    }
                                }
                            } catch (KeyStoreException e) {
                                LogUtil.warning(TAG, e);
                            }
                        }
                        CertificateInfo certInfo = new CertificateInfo(cert);
                        result = securityPolicy.deleteCertificateFromKeystore(certInfo, 4);
                    } catch (SecurityException e) {
                        LogUtil.debug(TAG, "SecurityException : " + e);
                    }
                }

            }
        }
       LogUtil.debug(TAG, "removeCertificate result = " +result );
    }

    /**
     * Matches certName exactly, case-sensitively, against the device's installed user certificate
     * names or the container keystore's aliases; a null list, an older Knox in the container case
     * or a SecurityException all give false.
     */
    private boolean isCertExist(boolean isContainerPolicy,String certName ) {
        LogUtil.debug(TAG, "isCertExist-begin certName: " + certName + ", isInContainer =" +isContainerPolicy );
        boolean result = false;

        if(!isContainerPolicy){
            EnterpriseDeviceManager mEDM = (EnterpriseDeviceManager)SamsungAgent.getApp().getSystemService("enterprise_policy");
            List<String> certList = mEDM.getSecurityPolicy().getInstalledCertificateNames("USRCERT_");
            if(certList != null ){
                for(String cert:certList){
                    if(cert.equals(certName)){
                        result = true;
                        break;
                    }
                }
            }
        }else{

            if (AbstractKnoxManager.getKnoxInstance().isLaterThenKnox2Dot1()) {
                Knox2Manager knoxManager = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
                KnoxContainerManager kcm = knoxManager.getKnoxContainerManager(SamsungAgent.getApp());
                SecurityPolicy securityPolicy = kcm.getSecurityPolicy();

                try {
                    List<CertificateInfo>certiList= securityPolicy.getCertificatesFromKeystore(4);
                    if(certiList != null && !certiList.isEmpty()){
                        for(CertificateInfo info:certiList){
                            if(info.getAlias().equals(certName)){
                                result = true;
                                break;
                            }
                        }
                    }
                } catch(SecurityException e) {
                    LogUtil.debug(TAG, "SecurityException : " + e);
                }
            }

        }

        LogUtil.debug(TAG, "isCertExist-end found: " + result);
        return result;

    }
}
