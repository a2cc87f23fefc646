package com.telravio.agent.samsung.aidl;

parcelable CertificateControlInfoSAFE;
