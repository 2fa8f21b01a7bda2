package com.taldevan.gbagame;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
