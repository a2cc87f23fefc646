/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.content.ComponentName;

/**
 * The DevicePolicyManager-like password settings. The stand-in has one administrator, so the
 * admin argument is not told apart. 0 means no requirement.
 */
public class BasePasswordPolicy {

    private int quality;
    private int minimumLength;
    private int historyLength;
    private long expirationTimeout;
    private long maximumTimeToLock;

    public BasePasswordPolicy() {
    }

    /**
     * Stores one value that every admin shares, unlike the platform's DevicePolicyManager, which
     * keeps a value per admin and enforces the strictest of them.
     */
    public void setPasswordQuality(ComponentName admin, int quality) {
        this.quality = quality;
    }

    public int getPasswordQuality(ComponentName admin) {
        return quality;
    }

    public void setPasswordMinimumLength(ComponentName admin, int length) {
        minimumLength = length;
    }

    public int getPasswordMinimumLength(ComponentName admin) {
        return minimumLength;
    }

    public void setPasswordHistoryLength(ComponentName admin, int length) {
        historyLength = length;
    }

    public int getPasswordHistoryLength(ComponentName admin) {
        return historyLength;
    }

    public void setPasswordExpirationTimeout(ComponentName admin, long timeout) {
        expirationTimeout = timeout;
    }

    public long getPasswordExpirationTimeout(ComponentName admin) {
        return expirationTimeout;
    }

    public void setMaximumTimeToLock(ComponentName admin, long timeMs) {
        maximumTimeToLock = timeMs;
    }

    public long getMaximumTimeToLock(ComponentName admin) {
        return maximumTimeToLock;
    }

    /** No password is ever entered on the stand-in, so only an empty requirement is met. */
    public boolean isActivePasswordSufficient() {
        return quality == 0 && minimumLength == 0;
    }
}
