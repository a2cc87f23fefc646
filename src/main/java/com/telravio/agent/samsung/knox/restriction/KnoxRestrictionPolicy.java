/*
 * Holds the restriction settings that loadPolicy fills and the managers' applyPolicy reads. The
 * applied state is not a field here. It is the provider's restriction-changed flag, inverted.
 */
package com.telravio.agent.samsung.knox.restriction;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.KnoxSubValueItem;

import java.util.List;

public class KnoxRestrictionPolicy extends AbstractKnoxPolicy {

    /**
     * These defaults apply when the stored map lacks a key. Share list, camera and moving files
     * into the container default to allowed; the other booleans default to false.
     */
    private boolean allowShareList = true;
    private boolean allowCamera = true;
    private boolean useSecureKeypad;
    private boolean mScreenCaptureEnabled;

    private boolean mAllowMoveFilesToContainer = true;
    private boolean mAllowMoveFilesToOwner;
    /**
     * Both lists stay null until set, and a null list means no data-sync changes are made.
     */
    private List<KnoxSubValueItem> mDisallowChnageDataSync;
    private List<KnoxSubValueItem> mAllowChangeDataSync;

    /**
     * Because the flag lives in KnoxProviderUtils, the answer doesn't depend on the instance. A
     * fresh object built by loadPolicy therefore does not reset the applied state.
     */
    @Override
    public boolean isPolicyApplied() {
        // reverse it since it is used for knox restriction policy
        return !KnoxProviderUtils.isRestrictionPolicyChanged();
    }

    /**
     * Passing true clears the changed flag. Passing false sets it, so the next applyPolicy call
     * runs again.
     */
    @Override
    public void setPolicyApplied(boolean policyApplied) {
        // reverse it since it is used for knox restriction policy
        KnoxProviderUtils.setRestrictionPolicyChanged(!policyApplied);
    }

    public boolean isAllowShareList() {
        return allowShareList;
    }

    public void setAllowShareList(boolean allowShareList) {
        this.allowShareList = allowShareList;
    }

    public boolean isAllowCamera() {
        return allowCamera;
    }

    public void setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
    }

    public boolean isUseSecureKeypad() {
        return useSecureKeypad;
    }

    public void setUseSecureKeypad(boolean useSecureKeypad) {
        this.useSecureKeypad = useSecureKeypad;
    }

    public boolean isScreenCaptureEnabled() {
        return mScreenCaptureEnabled;
    }

    /**
     * This setter pairs with isScreenCaptureEnabled; the value is only stored here.
     */
    public void setScreenCapture(boolean screenCaptureEnabled) {
        this.mScreenCaptureEnabled = screenCaptureEnabled;
    }

    public boolean isAllowMoveFilesToContainerEnabled() {
        return mAllowMoveFilesToContainer;
    }

    public void setAllowMoveFilesToContainer(boolean allowMoveFilesToContainer) {
        this.mAllowMoveFilesToContainer = allowMoveFilesToContainer;
    }

    public boolean isAllowMoveFilesToOwnerEnabled() {
        return mAllowMoveFilesToOwner;
    }

    public void setAllowMoveFilesToOwner(boolean allowMoveFilesToOwner) {
        this.mAllowMoveFilesToOwner = allowMoveFilesToOwner;
    }

    public List<KnoxSubValueItem> getAllowChangeDataSync() {
        return mAllowChangeDataSync;
    }

    public void setAllowChangeDataSync(List<KnoxSubValueItem> mAllowChangeDataSync) {
        this.mAllowChangeDataSync = mAllowChangeDataSync;
    }

    public List<KnoxSubValueItem> getDisallowChangeDataSync() {
        return mDisallowChnageDataSync;
    }

    public void setDisallowChangeDataSync(List<KnoxSubValueItem> mDisallowChnageDataSync) {
        this.mDisallowChnageDataSync = mDisallowChnageDataSync;
    }

}
