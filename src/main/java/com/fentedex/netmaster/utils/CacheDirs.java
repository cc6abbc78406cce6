/*
 * Fixed package lists that boost and cache-trim code consult: packages a boost never stops, and
 * packages whose external cache folders are left out of the system cache trim.
 */
package com.fentedex.netmaster.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Package lists: packages a boost never stops, and packages whose external cache folders are kept
 * out of the system cache trim.
 */
public final class CacheDirs {
    private CacheDirs() {
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    public static final List<String> excludedPackages = Arrays.asList("android",
            "com.android.systemui", "com.android.phone", "com.android.settings",
            "networkwif.antivirusi.security");

    public static final List<String> cachePackages = Arrays.asList(
            "com.android.providers.downloads", "com.android.providers.media");
}
