package com.prirerex.Android.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.ConfigurationUtils;

/**
 * An object representing an App to be reported to the DPS analytics.
 */
public class AppMetrics extends AnalyticsMetrics {
    /**
     * The prefix that is used for tracking specific metrics for this object
     */
    public static String APP_PREFIX = "dps.app.";

    @Override
    public String getPrefix() {
        return APP_PREFIX;
    }

    /**
     * Creates a new AppMetrics object and initializes it with the specified publication Id.
     *
     * @param pubId The publication id for the app.
     */
    public AppMetrics(String pubId) {
        Context context = MainApplication.getAppContext();
        // These values are fixed at construction; nothing in this class refreshes them later.
        setData("viewerType", ConfigurationUtils.isDevelopmentBuild(context) ? "Development" : "Distribution");
        setData("viewerVer", MainApplication.getViewerVersion());

        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // pubName holds the package name; the human-readable label goes in pubTitle.
        setData("pubName", packageName);
        setData("pubId", pubId);
        try {
            // If the package lookup fails, only pubTitle is left unset and the other metrics
            // remain.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            setData("pubTitle", String.valueOf(packageManager.getApplicationLabel(applicationInfo)));
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Could not get the application name, because the package name is invalid.");
        }
    }
}
