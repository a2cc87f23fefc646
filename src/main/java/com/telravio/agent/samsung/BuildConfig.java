package com.telravio.agent.samsung;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
