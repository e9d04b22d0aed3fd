package com.belvetia.bloodpressuretv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
