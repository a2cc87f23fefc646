/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.certificate;

import java.security.cert.X509Certificate;
import java.util.List;

/** The certificates one admin package put on a list. */
public class CertificateControlInfo {

    public String adminPackageName;
    public List<X509Certificate> entries;

    public CertificateControlInfo() {
    }
}
