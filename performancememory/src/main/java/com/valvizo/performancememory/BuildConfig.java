package com.valvizo.performancememory;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
