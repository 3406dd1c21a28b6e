package com.prirerex.Android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirerex.Android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Thin factory class using the application context to attain shared
 * preferences
 * 
 */
@Singleton
public class SharedPreferencesFactory 
{

    @Inject
    public SharedPreferencesFactory() 
    {

    }

    public SharedPreferences getSharedPreferences(String name, int mode) 
    {
        // mode is passed straight to Context.getSharedPreferences.
        return MainApplication.getAppContext().getSharedPreferences(name, mode);
    }

    /**
     * Returns the default SharedPreference object. Simple wrapper around
     * {@link android.preference.PreferenceManager#getDefaultSharedPreferences}.
     */
    public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager()
    {
        // Android keeps one SharedPreferences per file in a process, so repeated calls share its
        // state.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }
}
