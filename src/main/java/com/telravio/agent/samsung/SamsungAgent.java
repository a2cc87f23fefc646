/*
 * Keeps the process-wide Application in a lazily created singleton so that code without a Context
 * can reach it. setApplication must run before getApp, otherwise getApp throws
 * IllegalStateException.
 */
package com.telravio.agent.samsung;

import android.app.Application;

/**
 * A singleton class to hold the application Context
 */
public final class SamsungAgent {
    private Application application;
    private static SamsungAgent instance;

    private SamsungAgent() {
    }

    public static SamsungAgent getInstance() {
        if (instance == null) {
            instance = new SamsungAgent();
        }
        return instance;
    }

    /**
     * Separates two failures: no instance created yet, and an instance whose application was never
     * set.
     */
    public static Application getApp() {
        if (instance == null) {
            throw new IllegalStateException("SamsungAgent is not created");
        }

        if (instance.getApplication() == null) {
            throw new IllegalStateException("SamsungAgent is not initialized properly");
        }

        return instance.getApplication();
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
