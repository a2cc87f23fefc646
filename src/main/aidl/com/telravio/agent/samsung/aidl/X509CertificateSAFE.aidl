package com.telravio.agent.samsung.aidl;

parcelable X509CertificateSAFE;
