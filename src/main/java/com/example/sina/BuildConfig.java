package com.example.sina;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
