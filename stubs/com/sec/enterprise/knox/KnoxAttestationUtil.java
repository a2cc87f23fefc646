/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/** Starts the device's attestation; the device keeps the nonce of each one started. */
public class KnoxAttestationUtil {

    private KnoxAttestationUtil() {
    }

    public static synchronized void startAttestation(Context context, String nonce) {
        if (KnoxDevice.attestations == null) {
            KnoxDevice.attestations = Collections.synchronizedList(new ArrayList<>());
        }
        KnoxDevice.attestations.add(nonce);
    }
}
