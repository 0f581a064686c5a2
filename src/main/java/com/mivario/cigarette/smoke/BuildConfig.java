package com.mivario.cigarette.smoke;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
