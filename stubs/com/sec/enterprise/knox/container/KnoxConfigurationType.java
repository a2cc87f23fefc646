/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named container configuration: a built-in template or a clone the agent customised and added.
 * It keeps every value set on it; clone copies them under a new name.
 */
public class KnoxConfigurationType {

    private final String name;
    /** Values by setting; data sync entries by "allowChangeDataSync|app|property" and "dataSync|app|property". */
    final Map<String, Object> values = new HashMap<>();

    KnoxConfigurationType(String name) {
        this.name = name;
    }

    /** A new, empty configuration of the same kind. */
    KnoxConfigurationType named(String newName) {
        return new KnoxConfigurationType(newName);
    }

    public String getName() {
        return name;
    }

    public synchronized KnoxConfigurationType clone(String newName) {
        KnoxConfigurationType copy = named(newName);
        copy.values.putAll(values);
        return copy;
    }

    synchronized void set(String setting, Object value) {
        values.put(setting, value);
    }

    public void setAllowChangeDataSyncPolicy(List<String> apps, String property, boolean allow) {
        for (String app : apps) {
            set("allowChangeDataSync|" + app + "|" + property, allow);
        }
    }

    public void setDataSyncPolicy(List<String> apps, String property, String value) {
        for (String app : apps) {
            set("dataSync|" + app + "|" + property, value);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized List<String> getAppInstallationList() {
        List<String> apps = (List<String>) values.get("appInstallationList");
        return apps == null ? null : new ArrayList<>(apps);
    }

    public void setAppInstallationList(List<String> apps) {
        set("appInstallationList", apps == null ? null : new ArrayList<>(apps));
    }

    public void setCustomHomeScreenWallpaper(String path) {
        set("customHomeScreenWallpaper", path);
    }

    public void setForbiddenStrings(List<String> strings) {
        set("forbiddenStrings", strings == null ? null : new ArrayList<>(strings));
    }

    public void setMaximumCharacterOccurences(int count) {
        set("maximumCharacterOccurences", count);
    }

    public void setMaximumCharacterSequenceLength(int length) {
        set("maximumCharacterSequenceLength", length);
    }

    public void setMaximumNumericSequenceLength(int length) {
        set("maximumNumericSequenceLength", length);
    }

    public void setMaximumTimeToLock(int time) {
        set("maximumTimeToLock", time);
    }

    public void setPasswordMinimumLength(int length) {
        set("passwordMinimumLength", length);
    }

    public void setPasswordMinimumLowerCase(int count) {
        set("passwordMinimumLowerCase", count);
    }

    public void setPasswordMinimumSymbols(int count) {
        set("passwordMinimumSymbols", count);
    }

    public void setPasswordMinimumUpperCase(int count) {
        set("passwordMinimumUpperCase", count);
    }

    public void setPasswordQuality(int quality) {
        set("passwordQuality", quality);
    }
}
