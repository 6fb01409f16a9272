package com.ibm.anzthink;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
