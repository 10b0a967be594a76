package com.lanveria.doubleddz_mm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
