/*
 * Reads and writes values in the app's default SharedPreferences. The preferences are fetched
 * lazily from the injected factory on first use and kept for later calls. The int overloads take a
 * string resource id and resolve it to the key name through the application context before
 * delegating to the string-key methods. Writes use apply, so they are persisted asynchronously
 * while the in-memory values update at once.
 */
package com.prirerex.Android.utils;

import android.content.SharedPreferences;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wrapper service injected into the application for attaining preference data
 * 
 */
@Singleton
public class PreferencesService 
{

    /**
     * These are string resource ids, not key names; pass them to the int overloads.
     */
    public static final int ANALYTICS_USAGE_TRACKING_STATUS = R.string.pref_track_usage;
    public static final int PUSH_ENABLED_STATUS = R.string.pref_push_notification;
    public static final int METERED_DOWNLOAD_STATUS = R.string.pref_metered_download;


    private SharedPreferences _sharedPreferences = null;
    private SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) 
    {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    public SharedPreferences getSharedPreferences() 
    {
        if (_sharedPreferences == null) {
            _sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
        }

        return _sharedPreferences;
    }

    public void setString(String name, String value) 
    {
        getSharedPreferences().edit().putString(name, value).apply();
    }

    public void setBoolean(int id, boolean value) 
    {
        String name = MainApplication.getAppContext().getString(id);
        setBoolean(name, value);
    }

    public void setBoolean(String name, boolean value) 
    {
        getSharedPreferences().edit().putBoolean(name, value).apply();
    }

    public String getString(String name) 
    {
        return getSharedPreferences().contains(name) ? getSharedPreferences().getString(name, null) : null;
    }

    public Boolean getBoolean(int id) 
    {
        String name = MainApplication.getAppContext().getString(id);
        return getBoolean(name);
    }

    public Boolean getBoolean(String name)
    {
        // Returns null when the key is absent, so callers can tell "unset" from a stored false;
        // the overload with a default returns defValue instead.
        return getSharedPreferences().contains(name) ? Boolean.valueOf(getSharedPreferences().getBoolean(name, false)) : null;
    }

    public boolean getBoolean(String name, boolean defValue) 
    {
        return getSharedPreferences().getBoolean(name, defValue);
    }
}
