package com.re.coverage.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
