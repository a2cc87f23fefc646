/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.os.Bundle;

/** Receives the results of container and package operations that finish later. */
public abstract class EnterpriseContainerCallback {

    public abstract void updateStatus(int status, Bundle data);
}
