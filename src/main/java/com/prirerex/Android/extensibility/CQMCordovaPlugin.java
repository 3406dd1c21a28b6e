/*
 * Base for the app's Cordova plugins. On initialize it unwraps the web view and, when that view is
 * a DpsSystemWebView, keeps its DpsWebViewContext in _dpsWebViewContext for subclasses. Any other
 * view only logs an error and leaves the field null, which subclasses check.
 */
package com.prirerex.Android.extensibility;

import android.view.View;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.webview.DpsSystemWebView;
import com.prirerex.Android.webview.DpsWebViewContext;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class CQMCordovaPlugin extends CordovaPlugin {

    protected DpsWebViewContext _dpsWebViewContext = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        View view = webView.getView();
        // instanceof is false for a null view too, so a null view also takes the logging branch.
        if (view instanceof DpsSystemWebView) {
            _dpsWebViewContext = ((DpsSystemWebView)view).getDpsWebViewContext();
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN, "Expected CordovaWebView.getView() to return a DpsSystemWebView. Instead it returned %s", view);
        }
    }
}
