package com.sybenor.fk.main;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
