/*
 * Routes WebView JavaScript console output into DpsLog under the WEBVIEW category, with the level
 * matching the console level. It also logs every alert message under JS_BRIDGE and, while alerts
 * are disabled, confirms the alert itself so no dialog is shown.
 */
package com.prirerex.Android.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import org.apache.cordova.engine.SystemWebChromeClient;

public class DpsSystemWebChromeClient extends SystemWebChromeClient {

    public DpsSystemWebChromeClient(DpsSystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    /**
     * When false, onJsAlert confirms and consumes every alert; when true, alerts are left to the
     * WebView's default handling.
     */
    private boolean _jsAlertsEnabled = false;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        String sourceLog = "%s\n    at %s:%s";
        // ERROR maps to e, LOG to i and WARNING to w; every other level, such as TIP or DEBUG,
        // falls through to d.
        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel()))
            DpsLog.e(DpsLogCategory.WEBVIEW, sourceLog, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel()))
            DpsLog.i(DpsLogCategory.WEBVIEW, sourceLog, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel()))
            DpsLog.w(DpsLogCategory.WEBVIEW, sourceLog, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        else
            DpsLog.d(DpsLogCategory.WEBVIEW, sourceLog, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());

        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);

        boolean consumed = false;
        if (!_jsAlertsEnabled)
        {
            // confirm() resolves the pending alert so the page's script continues, and returning
            // true tells the WebView the client handled it.
            result.confirm();
            consumed = true;
        }

        return consumed;
    }
}
