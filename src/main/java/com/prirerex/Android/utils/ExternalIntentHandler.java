/*
 * Opens a URI in another app through a VIEW intent and reports success as a boolean.
 * handleUriWithAnalytics records http clicks and hands off to handleUri. handleUri repairs a
 * missing file path, picks the MIME type, builds one or two intents and passes each to
 * handleIntent. handleIntent needs the application's current activity and asks the package manager
 * whether some activity can take the intent before starting it.
 */
package com.prirerex.Android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.articlemodel.parser.OverlayType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExternalIntentHandler {

    @Inject AnalyticsTracker _tracker;
    @Inject FileUtils _fileUtils;
    @Inject UriUtils _uriUtils;

    @Inject
    public ExternalIntentHandler() {
        // Injects its own fields from the application graph, so a handler built with new is usable
        // without going through the graph's provider.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public boolean handleUriWithAnalytics(Uri uri, String id, OverlayType type) {
        // Only http URIs are tracked; every URI, tracked or not, is then opened by handleUri.
        if (UriUtils.isHttpUri(uri)) {
            _tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
        }

        return handleUri(uri);
    }

    public boolean handleUri(Uri uri) {
        boolean result = false;

        // Computed once from the original URI and not recomputed after the escaped-path swap
        // below; Uri.fromFile also yields a file URI, so the value still holds.
        boolean isFileUri = UriUtils.isFileUri(uri);
        if (isFileUri) {
            // Verify file exists.
            String path = uri.getPath();
            File file = new File(path);
            boolean exists = _fileUtils.fileExists(file);
            if (!exists) {
                // Try escaping the path and see if we can make a valid file.
                String escapedPath = _fileUtils.getEscapedPath(path);
                if (path.equals(escapedPath)) {
                    // path wasn't modified, it still doesn't exist.
                    DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "File path does not exist. %s", path);
                    return false;
                } else {
                    // Try escaped file. If it still can't find file, fail.
                    file = new File(escapedPath);
                    exists = _fileUtils.fileExists(file);
                    if (!exists) {
                        DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "File path and escaped file path do not exist. Unable to open with external intent. path=\"%s\", escapedPath=\"%s\"", path, escapedPath);
                        return false;
                    }

                    // From here on the method works on the escaped file, e.g. a missing "/a/my
                    // file.html" that exists as "/a/my%20file.html".
                    uri = Uri.fromFile(file);
                    DpsLog.w(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Initial uri did not exist. Escaped path \"%s\" to \"%s\" to get a valid file.", path, escapedPath);
                }
            }
        }

        String mimeType = UriUtils.getMimeType(uri);

        DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Opening uri with an external intent. uri=%s, mimeType=%s", uri, mimeType);

        // Locale.ENGLISH keeps the lowercasing independent of the device locale. Any type
        // containing html qualifies, so both "text/html" and "application/xhtml+xml" take the
        // browser path, but only for file URIs; a null type goes to the generic branch.
        boolean doAltIntent = isFileUri && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html");
        if (doAltIntent) {
            DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Attempting to open the uri in a web browser.");
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The file URI becomes a content URI, and the read grant lets the chosen browser open
            // it through this app.
            Uri contentUri = _uriUtils.getContentUriFromFileUri(uri);
            intent.setDataAndType(contentUri, mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Each intent names an explicit browser activity, so the query in handleIntent finds
            // it only when that browser is installed.
            intent.setClassName("com.android.chrome", "com.android.chrome.Main");

            Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setDataAndType(contentUri, mimeType);
            intentBrowser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentBrowser.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

            // The built-in browser is only tried when Chrome is not available.
            result = handleIntent(intent) || handleIntent(intentBrowser);
        } else {
            DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Attempting to open the uri with a generic VIEW intent.");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // Checked again on the possibly replaced URI; a non-file URI is passed as data with no
            // type, so it resolves from the URI alone.
            if (UriUtils.isFileUri(uri)) {
                Uri contentUri = _uriUtils.getContentUriFromFileUri(uri);
                intent.setDataAndType(contentUri, mimeType);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setData(uri);
            }

            result = handleIntent(intent);
        }

        if (!result) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No available activity for %s", uri);
        }

        return result;
    }

    public boolean handleIntent(Intent intent) {
        Context context = MainApplication.getCurrentActivity();
        boolean result = false;

        // Without a current activity nothing is started and false is returned.
        if (context == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: %s", intent.getDataString());
        } else {
            result = handleIntent(intent, context);
        }

        return result;
    }

    private boolean handleIntent(Intent intent, Context context) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        // Resolving first turns a missing handler into a false result instead of a thrown
        // exception; flags 0 applies no default-category filtering.
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);
        if (activityList != null && !activityList.isEmpty()) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
            }
            result = true;
        } else {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
        }
        return result;
    }
}
