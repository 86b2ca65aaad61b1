package com.syranor.Animas;

/**
 * 기본값들
 *
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
