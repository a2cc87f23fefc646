/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.container;

/** A configuration for a lightweight container, a folder on the home screen. */
public class LightweightConfigurationType extends KnoxConfigurationType {

    LightweightConfigurationType(String name) {
        super(name);
    }

    @Override
    KnoxConfigurationType named(String newName) {
        return new LightweightConfigurationType(newName);
    }

    public void setFolderHeaderTitle(String title) {
        set("folderHeaderTitle", title);
    }
}
