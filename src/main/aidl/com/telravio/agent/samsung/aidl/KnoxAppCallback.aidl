package com.telravio.agent.samsung.aidl;

/** Declared for import resolution only: KnoxAppCallback.java is written by hand. */
interface KnoxAppCallback {
    void updateStatus(int errorcode, in Bundle data);
}
