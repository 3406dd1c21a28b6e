/*
 * Static helpers for Android URIs: resolving a relative reference against a root, turning file
 * URIs into Files or FileProvider content URIs, guessing MIME types, and routing a URI to
 * InAppBrowserActivity or to ExternalIntentHandler. The external branch of handleUri uses the two
 * static fields that UriUtils$$StaticInjection sets, so static injection must run before it. The
 * two instance report methods send download events to a passed LoggingService for Article and
 * DynamicBanner content.
 */
package com.prirerex.Android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.prirerex.Android.InAppBrowserActivity;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;

public class UriUtils {

    /**
     * Static so the static handleUri can reach it; it is set by static injection, not by the
     * constructor, and stays null until then.
     */
    @Inject
    static SharedResourceUtils _sharedResourceUtils;
    @Inject
    static ExternalIntentHandler _externalIntentHandler;

    @Inject
    public UriUtils() {
    }

    public static Uri stringToAndroidUri(String uri) {
        return Uri.parse(uri);
    }

    public static Uri resolveUri(Uri rootUri, String kidUri) {
        Uri urikid;

        urikid = stringToAndroidUri(kidUri);
        if (urikid.isAbsolute())
            return urikid;

        // buildUpon copies the root's query and fragment too, so they survive whenever the kid has
        // none of its own.
        Uri.Builder urirootBuilder = rootUri.buildUpon();
        Uri.Builder urikidBuilder = urikid.buildUpon();
        urirootBuilder.appendEncodedPath(urikidBuilder.build().getEncodedPath());
        String fragment = urikid.getEncodedFragment();

        // For file roots, simply append the path unless the kid points at a page of a PDF (name.pdf#page);
        // otherwise rebuild the URI keeping the encoded fragment and query.
        if (rootUri.getScheme().equalsIgnoreCase("file") && (fragment == null || !kidUri.matches("^.*.[pP][dD][fF]#[0-9]+$")))
            urikid = Uri.withAppendedPath(rootUri, kidUri);
        else {
            if (fragment != null)
                urirootBuilder.encodedFragment(fragment);

            String query = urikid.getEncodedQuery();

            if (query != null)
                urirootBuilder.encodedQuery(query);

            urikid = urirootBuilder.build();
        }

        return urikid;
    }

    /**
     * Get a file from the passed-in URI
     *
     * @param uri The URI to be converted to a file
     * @return The file specified
     */
    public static File fileFromUri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("URI must not be null.");
        }

        // Only absolute file-scheme URIs pass; http or relative URIs throw
        // IllegalArgumentException.
        if (uri.isRelative() || !UriUtils.isFileUri(uri)) {
            throw new IllegalArgumentException("The URI must be an absolute file URI.");
        }

        File file;

        file = new File(uri.getPath());

        return file;
    }

    /**
     * Converts a file URI into a content URI other apps can open; fileFromUri throws first for
     * anything but an absolute file URI, and FileProvider throws IllegalArgumentException if the
     * file lies outside its configured paths.
     */
    public Uri getContentUriFromFileUri(Uri fileUri) {
        Context context = MainApplication.getAppContext();
        String applicationId = context.getPackageName();
        // The authority is the package name plus .provider, which must equal the authority of the
        // FileProvider declared in the manifest.
        String authority = applicationId + ".provider";
        File fileFromUri = fileFromUri(fileUri);

        Uri contentUri = FileProvider.getUriForFile(context,
                authority,
                fileFromUri);

        DpsLog.d(DpsLogCategory.UTILS, "Converted fileUri \"%s\" to contentUri \"%s\"", fileUri, contentUri);

        return contentUri;
    }

    public static boolean isFileUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * && binds tighter than ||: a file URI is resolvable only if the file exists, an http or https
     * URI only while networkUtils reports online, and any other scheme always; networkUtils is
     * consulted only for http URIs.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        return isFileUri(uri) && fileFromUri(uri).exists() || !isFileUri(uri) && (!isHttpUri(uri) || networkUtils.isOnline());
    }

    /*
     * Combines two path parts with exactly one "/" between them, without generating OS specific separators
     */
    public static String combinePathParts(String one, String two) {
        String out;
        // Examples: (a/, b) and (a, /b) give a/b by plain concatenation; (a/, /b) drops one slash
        // to give a/b; (a, b) inserts one. An empty first part yields /b, and a null part throws
        // NullPointerException.
        if ((one.endsWith("/") && !two.startsWith("/")) || (!one.endsWith("/") && two.startsWith("/")))
            out = one + two;
        else if (one.endsWith("/") && two.startsWith("/"))
            out = one + two.substring(1);
        else
            out = one + "/" + two;
        return out;
    }

    /**
     * Returns null when the extension maps to no known type; handleUri then opens the URI in-app
     * if allowed.
     */
    public static String getMimeType(Uri fileUri) {
        String mimeType = null;
        String fileExtension;

        // File URIs take the extension from the last path segment via FilenameUtils (report.pdf
        // gives pdf); other URIs let MimeTypeMap extract it from the full URL string.
        if (isFileUri(fileUri)) {
            fileExtension = FilenameUtils.getExtension(fileUri.getLastPathSegment());
        } else {
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
        }

        if (fileExtension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }

        return mimeType;
    }

    /**
     * Routes a URI to the in-app browser when openInApp is set and the type is HTML or unknown,
     * otherwise to an external intent; with openInApp false even HTML goes external.
     */
    public static void handleUri(ContentElement dynamicContent, Map<String, SharedResource> sharedResourceMap, Uri uri, boolean openInApp) {
        String mimeType = getMimeType(uri);

        DpsLog.d(DpsLogCategory.UTILS, "handleUri uri=%s, openInApp=%b, mimeType=%s", uri, openInApp, mimeType);
        // If the user should see an HTML file in the InAppBrowser, or we don't know what type of file this is,
        // open the file in a web view.
        if (openInApp && (mimeType == null || mimeType.toLowerCase(Locale.ENGLISH).contains("html"))) {

            DpsLog.d(DpsLogCategory.UTILS, "Opening uri in the in-app browser.");
            // Open the URI in the InAppBrowserActivity
            Activity currentActivity = MainApplication.getCurrentActivity();

            // Starting the activity needs an Activity context; with no current activity the
            // request is only logged and dropped.
            if (currentActivity != null) {
                Intent inAppBrowserIntent = new Intent(currentActivity, InAppBrowserActivity.class);

                inAppBrowserIntent.putExtra("url", uri.toString());
                // Only Article and DynamicBanner add an id extra; other content, or null, adds
                // none.
                if (dynamicContent instanceof Article)
                    inAppBrowserIntent.putExtra("articleId", dynamicContent.getId());
                else if (dynamicContent instanceof DynamicBanner)
                    inAppBrowserIntent.putExtra("dynamicBannerId", dynamicContent.getId());

                if (sharedResourceMap != null && !sharedResourceMap.isEmpty()) {

                    // Pull out Shared Resources for fileUri querying in InAppBrowserActivity
                    SharedResource[] sharedResources = new SharedResource[sharedResourceMap.size()];
                    // toArray fills the presized array in the map's value iteration order, and the
                    // id array below keeps that order.
                    sharedResourceMap.values().toArray(sharedResources);
                    String[] sharedResourceIds = new String[sharedResources.length];
                    for (int i = 0; i < sharedResourceIds.length; i++)
                        sharedResourceIds[i] = sharedResources[i].getId();

                    inAppBrowserIntent.putExtra("sharedResourceIds", sharedResourceIds);
                }

                // Reorder-to-front brings an InAppBrowserActivity already in the task forward
                // instead of stacking a new one.
                inAppBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // This can not be called on the application, which is why the current activity is used
                currentActivity.startActivity(inAppBrowserIntent);
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
            }
        }
        // Otherwise, attempt to handle the URI via an intent.
        else {
            DpsLog.d(DpsLogCategory.UTILS, "Opening the uri with an external intent.");
            // Only DynamicContent has its URI rewritten by SharedResourceUtils before handoff;
            // other content passes the URI unchanged.
            if (dynamicContent instanceof DynamicContent)
                uri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) dynamicContent, sharedResourceMap, uri);
            _externalIntentHandler.handleUri(uri);
        }
    }

    /**
     * Sends ArticleDownloadStarted or DynamicBannerDownloadStarted with the id as entity; other
     * content types send nothing. Any Exception, including one from a null logging service, is
     * printed, not rethrown.
     */
    public void finishStartedReport(String _dynamicContentClass, String _dynamicContentId, LoggingService _loggingService, DynamicContent _dynamicContent) {
        try {
            String startedMessage = "Started download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
            if (_dynamicContent instanceof Article) {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.ArticleDownloadStarted)
                        .setMessage(startedMessage).send();
            } else if (_dynamicContent instanceof DynamicBanner) {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadStarted)
                        .setMessage(startedMessage).send();

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Mirror of finishStartedReport for the completed events, with the same type filter and
     * exception handling.
     */
    public void finishSuccessReport(String _dynamicContentClass, String _dynamicContentId, LoggingService _loggingService, DynamicContent _dynamicContent) {
        try {
            String successMessage = "Completed download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
            if (_dynamicContent instanceof Article) {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.ArticleDownloadCompleted)
                        .setMessage(successMessage).send();
            } else if (_dynamicContent instanceof DynamicBanner) {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadCompleted)
                        .setMessage(successMessage).send();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
