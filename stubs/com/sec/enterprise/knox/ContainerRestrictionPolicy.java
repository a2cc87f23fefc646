/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

/** The KNOX1 restrictions of one container. Share list and camera are allowed until restricted. */
public class ContainerRestrictionPolicy {

    private boolean shareListAllowed = true;
    private boolean cameraEnabled = true;
    private boolean useSecureKeypad;

    ContainerRestrictionPolicy() {
    }

    /**
     * Always returns true with no admin permission check; the Knox SDK throws SecurityException
     * when the caller lacks the required permission.
     */
    public synchronized boolean allowShareList(boolean allow) {
        shareListAllowed = allow;
        return true;
    }

    public synchronized boolean isShareListAllowed() {
        return shareListAllowed;
    }

    public synchronized boolean setCameraState(boolean enable) {
        cameraEnabled = enable;
        return true;
    }

    /** showMessage only asks the device to tell the user; it does not change the answer. */
    public synchronized boolean isCameraEnabled(boolean showMessage) {
        // Shows nothing; the Knox SDK tells the user when showMessage is true and the camera is
        // disabled.
        return cameraEnabled;
    }

    public synchronized boolean setUseSecureKeypad(boolean enable) {
        useSecureKeypad = enable;
        return true;
    }

    public synchronized boolean isUseSecureKeypadEnabled() {
        return useSecureKeypad;
    }
}
