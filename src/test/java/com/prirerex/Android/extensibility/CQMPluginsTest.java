/*
 * Drives the CQM plugins the way a page's cordova.js would, by calling the web view's chrome
 * client onJsPrompt directly. The test serves an edited copy of the sample data and opens the home
 * screen. It checks a banner's page, then taps the welcome card and checks the article's page,
 * asking each plugin for context, entity, application, device, offer and user information. Page
 * holds the bridge state for one web view: the secret from the init prompt, a callback counter and
 * every message heard. exec parses the length-prefixed replies, and any polls, until its own
 * callback's result appears. Sign-in and sign-out change what the user plugin reports and what a
 * watcher hears.
 */
package com.prirerex.Android.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.browseview.view.ImageCardView;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.webview.DpsSystemWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CQM plugins answer a page as its cordova.js reaches them: by prompts to the web view's chrome
 * client (the bridge secret, then each exec), the answers coming back through the polling bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CQMPluginsTest {
    @After
    public void serveTheSampleAgain() throws Exception {
        TestServer.serve(TestServer.SAMPLE);
    }

    @Test
    public void articlePageReachesEachPluginThroughTheBridge() throws Exception {
        File data = TestServer.copyOfSample();
        Path welcome = data.toPath().resolve("article/welcome/entity.json");
        // Plain text replacement: if the welcome entity's title is written any other way, nothing
        // changes and the metadata checks below fail.
        Files.write(welcome, new String(Files.readAllBytes(welcome), StandardCharsets.UTF_8)
                .replace("\"title\": \"Welcome\"", "\"title\": \"Hello readers\", \"socialShareUrl\": \"http://127.0.0.1/share/welcome\"")
                .getBytes(StandardCharsets.UTF_8));
        // Gives the more collection a product id instead of none.
        TestServer.replace(new File(data, "view/more/entity.json"), "\"productIds\": []", "\"productIds\": [\"com.example.sample.premium\"]");
        TestServer.serve(data);
        CollectionActivity activity = TestScreen.launchHome();
        final View screen = activity.getWindow().getDecorView();

        // The dynamic banner's page on the home screen gets the bridge too.
        TestScreen.waitUntil("the banner's page", () -> webView(screen, "ticker") != null);
        // A card's getInfo reports type card, with the banner's entity type.
        JSONObject card = new JSONObject(new Page(webView(screen, "ticker")).exec("CQMContext", "getInfo", "[]"));
        assertEquals("card", card.getString("type"));
        assertEquals("dynamicBanner", card.getJSONObject("entity").getString("type"));

        tapCard(activity, "welcome");
        TestScreen.waitUntil("the article's page", () -> webView(screen, "welcome") != null);
        // Creating the Page runs the bridge handshake in its constructor.
        Page page = new Page(webView(screen, "welcome"));

        JSONObject info = new JSONObject(page.exec("CQMContext", "getInfo", "[]"));
        assertEquals("article", info.getString("type"));
        JSONObject metadata = info.getJSONObject("entity").getJSONObject("metadata");
        assertEquals("Hello readers", metadata.getString("title"));
        assertEquals("http://127.0.0.1/share/welcome", metadata.getString("socialShareUrl"));
        // getEntity takes a name, a type and a boolean; report is a different article from the one
        // on screen.
        JSONObject report = new JSONObject(page.exec("CQMContext", "getEntity", "[\"report\", \"article\", false]"));
        assertEquals("Quarterly report", report.getJSONObject("metadata").getString("title"));

        JSONObject app = new JSONObject(page.exec("CQMApplication", "getApplicationInfo", "[]"));
        assertEquals("com.prirerex.Android", app.getString("id"));
        assertTrue(app.getBoolean("isSocialSharingEnabled"));
        // The device class must be Phone or Tablet.
        assertTrue(new JSONObject(page.exec("CQMDevice", "getDeviceInfo", "[]")).getString("class").matches("Phone|Tablet"));
        // The offers are only checked to parse as a JSON array.
        new JSONArray(page.exec("CQMEntitlement", "getOffers", "[\"home\"]"));

        assertFalse(new JSONObject(page.exec("CQMUser", "getUserInfo", "[]")).getBoolean("isAuthenticated"));
        AuthenticationModel authenticationModel = MainApplication.getApplication().getApplicationGraph().get(AuthenticationModel.class);
        // signIn isn't waited on directly; the test polls isSignedIn instead.
        authenticationModel.signIn("reader@example.com", "reader-password");
        TestScreen.waitUntil("signed in", authenticationModel::isSignedIn);
        JSONObject user = new JSONObject(page.exec("CQMUser", "getUserInfo", "[]"));
        assertTrue(user.getBoolean("isAuthenticated"));
        assertFalse(user.getString("authToken").isEmpty());

        // The page saves a collection whose cards were never loaded (nobody opened it).
        page.exec("CQMContext", "saveEntity", "[\"more\", \"collection\", false]");
        // Each check is a full exec with its own callback id, repeated until downloadState reads
        // 3.
        TestScreen.waitUntil("more saved", () -> new JSONObject(page.exec("CQMContext", "getEntityStatus",
                "[\"more\", \"collection\"]")).getInt("downloadState") == 3);

        // A page watching the reader hears the sign-out as getUserInfo would answer it.
        page.prompt("[]", "gap:" + new JSONArray().put(page._secret).put("CQMUser").put("watchUserInfo").put("watcher"));
        // The watch call above was sent raw, without waiting for a result, so its messages reach
        // _heard only as later execs drain the queue; the sign-out and the getUserInfo after it
        // give that chance.
        page.exec("CQMUser", "signOut", "[]");
        page.exec("CQMUser", "getUserInfo", "[]");
        // S11 marks a success whose callback is kept, per the message format in exec, and the
        // watcher's payload must begin with isAuthenticated false.
        assertTrue(page._heard.toString(), page._heard.indexOf("S11 watcher {\"isAuthenticated\":false,") >= 0);
    }

    /**
     * The page's side of cordova.js's bridge: prompt() calls, as the web view hands them to its
     * chrome client, with the results polled.
     */
    private static final class Page {
        /**
         * _url is the last loaded address, passed as the origin on every prompt; _secret comes
         * from the init prompt; _callbacks numbers callback ids; _heard keeps every message in
         * order.
         */
        private final DpsSystemWebView _view;
        private final String _url;
        private final int _secret;
        private int _callbacks;
        private final StringBuilder _heard = new StringBuilder();

        Page(DpsSystemWebView view) {
            _view = view;
            _url = shadowOf(view).getLastLoadedUrl();
            // cordova.js asks for the secret in its first bridge mode; www/cordova_plugins.js then
            // switches to polling.
            String secret = prompt("", "gap_init:3");
            // An empty answer means the chrome client gave no secret for this page; parseInt then
            // requires the answer to be a number.
            assertFalse("bridge refused to " + _url, secret.isEmpty());
            _secret = Integer.parseInt(secret);
            // The mode switch must carry the secret, which is why it follows the init prompt.
            prompt("0", "gap_bridge_mode:" + _secret);
        }

        String prompt(String message, String defaultValue) {
            final String[] answer = new String[1];
            // The result's receiver copies the string the chrome client confirms with into answer.
            JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
            // onJsPrompt must report the prompt as handled; an unanswered prompt comes back as an
            // empty string.
            assertTrue(shadowOf(_view).getWebChromeClient().onJsPrompt(_view, _url, message, defaultValue, result));
            return answer[0] == null ? "" : answer[0];
        }

        /**
         * Sends the exec and collects the messages that come back with it and from each poll until
         * the callback's result is among them; returns its payload, which must be an OK.
         */
        String exec(String service, String action, String args) throws Exception {
            // A callback id joins the service name and a counter that is incremented first, so the
            // first call is CQMContext1 and no two calls share an id.
            final String callbackId = service + (++_callbacks);
            final StringBuilder messages = new StringBuilder(prompt(args,
                    "gap:" + new JSONArray().put(_secret).put(service).put(action).put(callbackId)).replaceFirst("\\*$", ""));
            final String[] payload = new String[1];
            TestScreen.waitUntil(service + "." + action + "'s result", () -> {
                // Each message is "<length> <message>"; a result is "<S|F><keep><status> <callbackId> <payload>".
                while (messages.length() > 0) {
                    int space = messages.indexOf(" ");
                    // For example, with "5 hello3 abc" the space is at 1 and the length is 5, so
                    // end is 7, the message is hello, and "3 abc" remains for the next pass.
                    int end = space + 1 + Integer.parseInt(messages.substring(0, space));
                    String message = messages.substring(space + 1, end);
                    messages.delete(0, end);
                    _heard.append(message).append('\n');
                    // Offset 4 skips a status prefix such as "S01 ", so only this call's callback
                    // matches, and only its first result is kept.
                    if (payload[0] == null && message.startsWith(callbackId + " ", 4)) {
                        // A result for this callback must be a success with status 1, whether or
                        // not the callback is kept.
                        assertTrue(message, message.startsWith("S01 ") || message.startsWith("S11 "));
                        // The payload starts after the four-character prefix, the id and one
                        // space, that is at 5 plus the id's length.
                        payload[0] = message.substring(5 + callbackId.length());
                    }
                }
                if (payload[0] == null) {
                    // Nothing for this callback yet, so poll once more; waitUntil calls the lambda
                    // again to parse what came back.
                    messages.append(prompt("0", "gap_poll:" + _secret).replaceFirst("\\*$", ""));
                }
                return payload[0] != null;
            });
            // A payload starting with s loses that first character; any other, such as JSON text,
            // is returned whole.
            return payload[0].startsWith("s") ? payload[0].substring(1) : payload[0];
        }
    }

    /** The web view that shows the named entity's page, or null. */
    private static DpsSystemWebView webView(View view, String name) {
        // Depth-first search of the view tree; a web view matches only once it has a content
        // element with the given name and a loaded URL, which Page needs.
        if (view instanceof DpsSystemWebView) {
            DpsSystemWebView webView = (DpsSystemWebView) view;
            return webView.getDpsWebViewContext().getContentElement() != null
                    && name.equals(webView.getDpsWebViewContext().getContentElement().getName())
                    && shadowOf(webView).getLastLoadedUrl() != null ? webView : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DpsSystemWebView found = webView(((ViewGroup) view).getChildAt(i), name);
                // The first match in child order is returned.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the card of the named entity on the browse page, as a finger would. */
    private static void tapCard(CollectionActivity activity, final String name) throws Exception {
        final View screen = activity.getWindow().getDecorView();
        final View[] card = new View[1];
        // Waits until the shown BrowseView has an ImageCardView for the named entity; if several
        // match, the last child wins.
        TestScreen.waitUntil("the card of " + name, () -> {
            ViewGroup browseView = TestScreen.findShown(screen, BrowseView.class);
            for (int i = 0; browseView != null && i < browseView.getChildCount(); i++) {
                View child = browseView.getChildAt(i);
                if (child instanceof ImageCardView && name.equals(((ImageCardView) child).getCard().getContentElement().getName())) {
                    card[0] = child;
                }
            }
            return card[0] != null;
        });
        int[] at = new int[2];
        card[0].getLocationInWindow(at);
        // This is the card's centre in window coordinates: a card at (0, 200) sized 300x400 gives
        // (150, 400).
        float x = at[0] + card[0].getWidth() / 2f;
        float y = at[1] + card[0].getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up, 50 ms apart at the same point, go through the activity's touch dispatch, so
        // the views handle them as a real tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
