/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.billing;

/** One APN of a billing profile: its name and operator (MCC, MNC). */
public class EnterpriseApn {

    private final String apn;
    private final String mcc;
    private final String mnc;

    public EnterpriseApn(String apn, String mcc, String mnc) {
        this.apn = apn;
        this.mcc = mcc;
        this.mnc = mnc;
    }
}
