/*
 * Keeps the Android Context supplied by injection, one shared instance per graph.
 */
package com.prirerex.Android.utils;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {

    private Context _context;

    @Inject
    public AssetUtils(final Context context) {
        _context = context;
    }
}
