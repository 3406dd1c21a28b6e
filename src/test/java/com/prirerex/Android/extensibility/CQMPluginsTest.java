package com.prirerex.Android.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.webview.DpsCordovaWebView;
import com.prirerex.Android.webview.DpsCordovaWebViewFactory;
import com.prirerex.Android.webview.DpsSystemWebView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each CQM plugin, as Cordova's plugin manager finds it through res/xml/config.xml for a web view
 * of the sample HTML article, answers its main action.
 */
@RunWith(RobolectricTestRunner.class)
public class CQMPluginsTest {
    @Test
    public void pluginsFromConfigXmlAnswerTheirMainActions() throws Exception {
        final CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://article/welcome")));
        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the article's web view", () -> TestScreen.findShown(screen, DpsSystemWebView.class) != null);
        DpsCordovaWebView cordovaView = MainApplication.getApplication().getApplicationGraph().get(DpsCordovaWebViewFactory.class)
                .createDpsCordovaWebView(TestScreen.findShown(screen, DpsSystemWebView.class).getDpsWebViewContext());

        JSONObject app = new JSONObject(call(cordovaView, "CQMApplication", "getApplicationInfo", new JSONArray()));
        assertEquals("com.prirerex.Android", app.getString("id"));
        assertTrue(app.has("isAppSearchEnabled"));

        JSONObject entity = new JSONObject(call(cordovaView, "CQMContext", "getEntity", new JSONArray("[\"report\", \"article\", false]")));
        assertEquals("article", entity.getString("type"));
        assertEquals("Quarterly report", entity.getJSONObject("metadata").getString("title"));

        JSONObject device = new JSONObject(call(cordovaView, "CQMDevice", "getDeviceInfo", new JSONArray()));
        assertTrue(device.getString("class").matches("Phone|Tablet"));

        new JSONArray(call(cordovaView, "CQMEntitlement", "getOffers", new JSONArray("[\"home\"]")));

        JSONObject user = new JSONObject(call(cordovaView, "CQMUser", "getUserInfo", new JSONArray()));
        assertFalse(user.getBoolean("isAuthenticated"));
    }

    /**
     * Runs the action on the plugin the plugin manager holds under the service name and returns
     * the message of its first result, which must be OK.
     */
    private static String call(DpsCordovaWebView view, String service, String action, JSONArray args) throws Exception {
        final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        CallbackContext callback = new CallbackContext(service + "." + action, view) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        CordovaPlugin plugin = view.getPluginManager().getPlugin(service);
        assertNotNull(service, plugin);
        assertTrue(action, plugin.execute(action, args, callback));
        PluginResult result = null;
        for (int i = 0; i < 300 && result == null; i++) {
            TestScreen.waitUntil("nothing", new TestScreen.Condition() {
                @Override
                public boolean holds() {
                    return true;
                }
            });
            result = results.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(service + "." + action + " gave no result", result);
        assertEquals(service + "." + action + ": " + result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return result.getMessage();
    }
}
