package com.prirerex.Android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.AnalyticsAppEvents;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.persistence.upgrades.TypedIdsUpgrade;
import com.prirerex.Android.persistence.upgrades.UnversionedReferenceUpgrade;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.SharedPreferencesFactory;
import com.prirerex.Android.utils.StorageUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

/**
 * Upgrades the database (from ApplicationOpenHelper.onUpgrade) and the viewer's own files (once per
 * start, from MainApplication.onCreate). Its fields are set by UpgradeHelper$$InjectAdapter.
 */
public class UpgradeHelper {

    /**
     * Databases older than these versions get the matching upgrade, in this order: ids become
     * typed first, and the unversioned references are then built from the typed ids.
     */
    static final int TYPED_IDS_VERSION = 32;
    static final int UNVERSIONED_REFERENCE_VERSION = 33;

    static final String PREFERENCES_NAME = "UpgradeHelper";
    static final String VIEWER_VERSION_KEY = "viewerVersion";

    SharedPreferencesFactory _sharedPreferencesFactory;
    EntitlementService _entitlementService;
    FileUtils _fileUtils;
    BackgroundExecutor _backgroundExecutor;
    StorageUtils _storageUtils;
    SettingsService _settingsService;
    AnalyticsAppEvents _appEvents;

    public UpgradeHelper() {
    }

    /**
     * The table name is passed as a parameter, so any name is safe to ask about.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tableName });
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        DpsLog.i(DpsLogCategory.UPGRADE, "Upgrading the database from version %d to %d", oldVersion, newVersion);
        if (oldVersion < TYPED_IDS_VERSION) {
            TypedIdsUpgrade.execute(database);
        }
        if (oldVersion < UNVERSIONED_REFERENCE_VERSION) {
            UnversionedReferenceUpgrade.execute(database);
        }
    }

    /**
     * Runs on the calling thread. The first run of the app marks the install for analytics; a run
     * after the viewer's version changed deletes the image caches of the older viewer in the
     * background.
     */
    public void upgradeViewer() {
        SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String lastVersion = preferences.getString(VIEWER_VERSION_KEY, null);
        String currentVersion = MainApplication.getViewerVersion();

        if (lastVersion == null) {
            DpsLog.i(DpsLogCategory.UPGRADE, "First run of viewer %s", currentVersion);
            _appEvents.trackInstall();
        } else if (!lastVersion.equals(currentVersion)) {
            DpsLog.i(DpsLogCategory.UPGRADE, "Viewer upgraded from %s to %s", lastVersion, currentVersion);
            final List<File> cacheDirectories = _storageUtils.getAndroidUniversalImageLoaderCacheDirectories();
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (File directory : cacheDirectories) {
                        if (directory.exists()) {
                            _fileUtils.recursiveDelete(directory, null);
                        }
                    }
                }
            });
        }

        if (!currentVersion.equals(lastVersion)) {
            preferences.edit().putString(VIEWER_VERSION_KEY, currentVersion).apply();
        }
    }
}
