/*
 * Holds a Knox application policy as eleven lists of items, one for each type constant. The list
 * constructor sorts each item into the list that matches its type field, while the empty
 * constructor leaves every list null until a setter fills it. Whether the policy is applied is not
 * stored here: it reads and writes the application-policy-changed flag in KnoxProviderUtils,
 * inverted. Getters hand out the lists themselves, so changes made through them show in this
 * object.
 */
package com.telravio.agent.samsung.knox.application;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.ArrayList;
import java.util.List;

public class KnoxApplicationPolicy extends AbstractKnoxPolicy{
    /**
     * Type codes compared against KnoxApplicationPolicyItem.type; each maps to one list below, and
     * the values must stay distinct, or the first matching branch in the constructor would take
     * items meant for both.
     */
    public static final int TYPE_DISABLED_APP = 1;
    public static final int TYPE_INSTALL_APPLICATION_WHITELIST = 2;
    public static final int TYPE_ADD_HOME_SHORTCUT = 3;
    public static final int TYPE_DATA_CLEARABLE_WHITELIST = 4;
    public static final int TYPE_DATA_CLEARABLE_BLACKLIST = 5;
    public static final int TYPE_CACHE_CLEARABLE_WHITELIST = 6;
    public static final int TYPE_CACHE_CLEARABLE_BLACKLIST = 7;
    public static final int TYPE_ALLOW_MOVE_APP_TO_CONTAINER = 8;
    public static final int TYPE_APP_INSTALL_WHITELIST = 9;
    public static final int TYPE_APP_INSTALL_BLACKLIST = 10;
    public static final int TYPE_APP_EXTRA_CONTAINER_APPS = 11;

    private List<KnoxApplicationPolicyItem> mDisabledApps;
    private List<KnoxApplicationPolicyItem> mInstallAppWhitelistApps;
    private List<KnoxApplicationPolicyItem> mKnoxAddHomeShortcutApps;
    private List<KnoxApplicationPolicyItem> mDataClearableWhitelistApps;
    private List<KnoxApplicationPolicyItem> mDataClearableBlacklistApps;
    private List<KnoxApplicationPolicyItem> mCacheClearableWhitelistApps;
    private List<KnoxApplicationPolicyItem> mCacheClearableBlacklistApps;
    private List<KnoxApplicationPolicyItem> mAllowMoveAppToContainer;
    private List<KnoxApplicationPolicyItem> mAppIntallWhitelist;
    private List<KnoxApplicationPolicyItem> mAppIntallBlacklist;
    private List<KnoxApplicationPolicyItem> mContainerApplications;

    /**
     * Leaves all lists null; callers must set any list they later read, or its getter returns
     * null.
     */
    public KnoxApplicationPolicy(){

    }

    /**
     * applications must not be null, since the loop iterates it directly. Every list is created
     * first, so each getter returns a list, possibly empty, even when no item has that type.
     */
    public KnoxApplicationPolicy(List<KnoxApplicationPolicyItem> applications){
        mDisabledApps = new ArrayList<KnoxApplicationPolicyItem>();
        mInstallAppWhitelistApps = new ArrayList<KnoxApplicationPolicyItem>();
        mKnoxAddHomeShortcutApps = new ArrayList<KnoxApplicationPolicyItem>();
        mDataClearableWhitelistApps = new ArrayList<KnoxApplicationPolicyItem>();
        mDataClearableBlacklistApps = new ArrayList<KnoxApplicationPolicyItem>();
        mCacheClearableWhitelistApps = new ArrayList<KnoxApplicationPolicyItem>();
        mCacheClearableBlacklistApps = new ArrayList<KnoxApplicationPolicyItem>();
        mAllowMoveAppToContainer = new ArrayList<KnoxApplicationPolicyItem>();
        mAppIntallWhitelist = new ArrayList<KnoxApplicationPolicyItem>();
        mAppIntallBlacklist = new ArrayList<KnoxApplicationPolicyItem>();
        mContainerApplications = new ArrayList<KnoxApplicationPolicyItem>();
        // Each item lands in at most one list, in input order; for example, items of types 9, 2, 9
        // give an app install whitelist of two and an install application whitelist of one. An
        // item whose type is outside 1 to 11, such as 0, is dropped without error, and an item
        // passed twice is added twice.
        for(KnoxApplicationPolicyItem app : applications) {
            if (app.type == KnoxApplicationPolicy.TYPE_DISABLED_APP) {
                mDisabledApps.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_INSTALL_APPLICATION_WHITELIST) {
                mInstallAppWhitelistApps.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_ADD_HOME_SHORTCUT) {
                mKnoxAddHomeShortcutApps.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_DATA_CLEARABLE_WHITELIST){
                mDataClearableWhitelistApps.add(app);
            } else if (app.type ==  KnoxApplicationPolicy.TYPE_DATA_CLEARABLE_BLACKLIST){
                mDataClearableBlacklistApps.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_CACHE_CLEARABLE_WHITELIST){
                mCacheClearableWhitelistApps.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_CACHE_CLEARABLE_BLACKLIST){
                mCacheClearableBlacklistApps.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_ALLOW_MOVE_APP_TO_CONTAINER){
                mAllowMoveAppToContainer.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_APP_INSTALL_WHITELIST) {
                mAppIntallWhitelist.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_APP_INSTALL_BLACKLIST) {
                mAppIntallBlacklist.add(app);
            } else if (app.type == KnoxApplicationPolicy.TYPE_APP_EXTRA_CONTAINER_APPS) {
                mContainerApplications.add(app);
            }
        }
    }

    /**
     * Applied means the shared changed flag is clear; the flag lives in KnoxProviderUtils, so
     * every instance reports the same state.
     */
    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isApplicationPolicyChanged();
    }

    /**
     * Stores the inverse: setPolicyApplied(true) clears the changed flag, and false raises it.
     */
    @Override
    public void setPolicyApplied(boolean applied) {
        KnoxProviderUtils.setApplicationPoicyChanged(!applied);
    }

    /**
     * Returns the live list, not a copy; adding to it changes this policy.
     */
    public List<KnoxApplicationPolicyItem> getDisabledApps() {
        return mDisabledApps;
    }

    /**
     * Replaces the list by reference; a null argument makes the getter return null.
     */
    public void setDisabledApps(List<KnoxApplicationPolicyItem> mDisabledApps) {
        this.mDisabledApps = mDisabledApps;
    }

    public List<KnoxApplicationPolicyItem> getInstallAppWhitelistApps() {
        return mInstallAppWhitelistApps;
    }

    public void setInstallAppWhitelistApps(List<KnoxApplicationPolicyItem> mInstallAppWhitelistApps) {
        this.mInstallAppWhitelistApps = mInstallAppWhitelistApps;
    }

    public List<KnoxApplicationPolicyItem> getKnoxAddHomeShortcutApps() {
        return mKnoxAddHomeShortcutApps;
    }

    public void setKnoxAddHomeShortcutApps(List<KnoxApplicationPolicyItem> mKnoxAddHomeShortcutApps) {
        this.mKnoxAddHomeShortcutApps = mKnoxAddHomeShortcutApps;
    }


    public List<KnoxApplicationPolicyItem> getDataClearableWhitelistApps() {
        return mDataClearableWhitelistApps;
    }

    public void setDataClearableWhitelistApps(
            List<KnoxApplicationPolicyItem> mDataClearableWhitelist) {
        this.mDataClearableWhitelistApps = mDataClearableWhitelist;
    }

    public List<KnoxApplicationPolicyItem> getDataClearableBlacklistApps() {
        return mDataClearableBlacklistApps;
    }

    public void setDataClearableBlacklistApps(
            List<KnoxApplicationPolicyItem> mDataClearableBlacklist) {
        this.mDataClearableBlacklistApps = mDataClearableBlacklist;
    }

    public List<KnoxApplicationPolicyItem> getCacheClearableWhitelistApps() {
        return mCacheClearableWhitelistApps;
    }

    public void setCacheClearableWhitelistApps(
            List<KnoxApplicationPolicyItem> mCacheClearableWhitelist) {
        this.mCacheClearableWhitelistApps = mCacheClearableWhitelist;
    }

    public List<KnoxApplicationPolicyItem> getCacheClearableBlacklistApps() {
        return mCacheClearableBlacklistApps;
    }

    public void setCacheClearableBlacklistApps(
            List<KnoxApplicationPolicyItem> mCacheClearableBlacklist) {
        this.mCacheClearableBlacklistApps = mCacheClearableBlacklist;
    }

    public List<KnoxApplicationPolicyItem> getAllowMoveAppToContainer() {
        return mAllowMoveAppToContainer;
    }

    public void setAllowMoveAppToContainer(
            List<KnoxApplicationPolicyItem> allowMoveAppToContainer) {
        this.mAllowMoveAppToContainer = allowMoveAppToContainer;
    }

    /**
     * List for type 9, separate from the type 2 list returned by getInstallAppWhitelistApps.
     */
    public List<KnoxApplicationPolicyItem> getAppInstallWhitelist() {
        return mAppIntallWhitelist;
    }

    public void setAppInstallWhitelist(List<KnoxApplicationPolicyItem> appIntallWhitelist) {
        this.mAppIntallWhitelist = appIntallWhitelist;
    }

    public List<KnoxApplicationPolicyItem> getAppInstallBlacklist() {
        return mAppIntallBlacklist;
    }

    public void setAppInstallBlacklist(List<KnoxApplicationPolicyItem> appIntallBlacklist) {
        this.mAppIntallBlacklist = appIntallBlacklist;
    }

    /**
     * Items of type 11; like the other accessors, this shares the list rather than copying it.
     */
    public List<KnoxApplicationPolicyItem> getContainerApplications() {
        return mContainerApplications;
    }

    public void setContainerApplications(List<KnoxApplicationPolicyItem> containerApplications) {
        this.mContainerApplications = containerApplications;
    }
}
