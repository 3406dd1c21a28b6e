/*
 * Cordova plugin whose only action, getDeviceInfo, replies with an object whose class field is
 * "Tablet" or "Phone", as MainApplication.isTablet() reports. Any other action returns false, so
 * Cordova reports it as invalid.
 */
package com.prirerex.Android.extensibility.device;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device plugin.
 */
public class CQMDevice extends CQMCordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean rc = false;

        if ("getDeviceInfo".equals(action)) {
            rc = true;
            JSONObject result = new JSONObject();
            result.put("class", MainApplication.isTablet() ? "Tablet" : "Phone");
            callbackContext.success(result);
        }

        return rc;
    }
}
