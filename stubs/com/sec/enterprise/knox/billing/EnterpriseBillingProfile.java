/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.billing;

import java.util.ArrayList;
import java.util.List;

/** A named billing profile: the APNs the apps bound to it use. */
public class EnterpriseBillingProfile {

    private final String profileName;
    final List<EnterpriseApn> apns = new ArrayList<>();

    public EnterpriseBillingProfile(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileName() {
        return profileName;
    }

    public synchronized void addApnsToProfile(List<EnterpriseApn> list) {
        if (list != null) {
            apns.addAll(list);
        }
    }
}
