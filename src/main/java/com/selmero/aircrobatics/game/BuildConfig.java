package com.selmero.aircrobatics.game;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
