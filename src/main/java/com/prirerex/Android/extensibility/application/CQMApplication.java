/*
 * Cordova plugin that answers JavaScript requests for application info. initialize first lets the
 * base class capture the web view context, then has the application graph inject _pushService,
 * then caches the package info and current publication from that context. execute later reads
 * these cached values to build the getApplicationInfo reply. If the context is missing or the
 * package lookup fails, _packageInfo stays null and getApplicationInfo is treated as unsupported.
 */
package com.prirerex.Android.extensibility.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.push.PushService;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Application plugin.
 */
public class CQMApplication extends CQMCordovaPlugin {

    /**
     * <p>
     * The Application Package Info.
     */
    private PackageInfo _packageInfo = null;

    /**
     * <p>
     * The publication the viewer runs.
     */
    private Publication _publication = null;

    /**
     * <p>
     * The push service instance.
     */
    @Inject
    PushService _pushService;

    // CORDOVA OVERRIDE

    @Override
    public void initialize (CordovaInterface cordova, CordovaWebView webView) {

        // Must come first: it sets _dpsWebViewContext, which the check below reads.
        super.initialize(cordova, webView);

        // Initialize Dagger injected dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (_dpsWebViewContext != null) {
            CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();

            // Save API forwards
            Activity activity = collectionContext.getActivity();
            // If this is null, the sharing and search flags in execute report false.
            _publication = collectionContext.getPublication().getCurrent();

            // Getting package info
            try {
                PackageManager pm = activity.getPackageManager();
                // Flags 0 requests no extra package data; only the package name and version name
                // are read later.
                _packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Failed to get package info.");
            }
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "_dpsWebViewContext is NULL.");
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean rc = true;

        // With _packageInfo null this request falls through to the unsupported branch and returns
        // false, so Cordova reports the action as invalid.
        if ("getApplicationInfo".equals(action) && _packageInfo != null) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "getApplicationInfo is called");
            JSONObject result = new JSONObject();
            result.put("id", _packageInfo.applicationInfo.packageName);
            result.put("version", _packageInfo.versionName);
            result.put("runtimeVersion", MainApplication.getViewerVersion());
            result.put("isSocialSharingEnabled", _publication != null && _publication.isSocialSharingEnabled());
            result.put("isAppSearchEnabled", _publication != null && _publication.isSearchEnabled());
            // org.json drops the key when the value is null, so a null token leaves no
            // pushNotificationToken in the reply.
            result.put("pushNotificationToken", _pushService.getFcmToken());
            callbackContext.success(result);

        } else if ("watchApplicationInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "watchApplicationInfo is called");
            // NO_RESULT with keepCallback keeps the JavaScript callback registered without
            // delivering a value now.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Unsupported method: %s", action);
            // Returning false tells Cordova the action was not handled.
            rc =  false;
        }

        return rc;
    }
}
