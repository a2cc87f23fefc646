/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Device restrictions; a fresh device restricts nothing. */
public class RestrictionPolicy {

    private boolean cameraEnabled = true;
    private boolean screenCaptureEnabled = true;
    private boolean shareListAllowed = true;

    public RestrictionPolicy() {
    }

    public boolean setCameraState(boolean enable) {
        // Only the flag is stored, so the camera itself stays usable, unlike the Samsung policy,
        // which turns the device camera off.
        cameraEnabled = enable;
        return true;
    }

    /** showMsg asks the device to tell the user when disabled; the stand-in has no UI. */
    public boolean isCameraEnabled(boolean showMsg) {
        return cameraEnabled;
    }

    public boolean setScreenCapture(boolean enable) {
        screenCaptureEnabled = enable;
        return true;
    }

    public boolean isScreenCaptureEnabled(boolean showMsg) {
        return screenCaptureEnabled;
    }

    public boolean allowShareList(boolean allow) {
        shareListAllowed = allow;
        return true;
    }

    public boolean isShareListAllowed() {
        return shareListAllowed;
    }
}
