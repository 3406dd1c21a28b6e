package com.prirerex.Android.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.prirerex.Android.InAppBrowserActivity;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.content.CrossfadeView;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.webview.DpsSystemWebView;
import com.prirerex.Android.webview.DpsWebViewJavascriptInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Articles of the server stand-in's sample publication, downloaded and shown by their content
 * controllers: the HTML article "welcome" and the two-page PDF article "report".
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleContentControllerTest {
    /**
     * The web view gets the article's index page; once the page has loaded (the web view's client
     * is told so) the bridge scripts are injected and the article is ready; a web link opens the
     * in-app browser and a navto link navigates.
     */
    @Test
    public void htmlArticleBecomesReadyAndFollowsNavToLinks() throws Exception {
        final CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://article/welcome")));
        final CollectionElement welcome = TestScreen.waitForFocus(activity, "welcome").getCollectionElementInFocus();

        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the article's page", () -> {
            DpsSystemWebView view = TestScreen.findShown(screen, DpsSystemWebView.class);
            return view != null && shadowOf(view).getLastLoadedUrl() != null;
        });
        final DpsSystemWebView webView = TestScreen.findShown(screen, DpsSystemWebView.class);
        final String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/index.html"));
        assertTrue(!welcome.isReady());

        final ShadowWebView shadow = shadowOf(webView);
        final WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(webView, url);
        TestScreen.waitUntil("welcome ready", welcome::isReady);
        // The scripts are injected in order, the new-windows script last; the shown article gets
        // window.onAppear once, so a page that finishes again ends with the scripts.
        client.onPageFinished(webView, url);
        assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().contains("openInNewWindow"));

        // A web link, which the injected script hands to the viewer, opens the in-app browser.
        ((DpsWebViewJavascriptInterface) shadow.getJavascriptInterface("_adobedps_native_overlay"))
                .openInNewWindow(TestServer.get().getBaseUrl() + "/page.html");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(TestServer.get().getBaseUrl() + "/page.html", browser.getStringExtra("url"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "navto://article/report"));
        TestScreen.waitForFocus(activity, "report");
    }

    /**
     * Both pages of the fit-width PDF article are placed in its scroll view, one above the other;
     * a double tap zooms in and a drag then scrolls, the article keeping its position unscaled.
     */
    @Test
    public void pdfArticleShowsBothPagesAndZoomsAndScrolls() throws Exception {
        final CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://article/report")));
        final CollectionElement report = TestScreen.waitForFocus(activity, "report").getCollectionElementInFocus();

        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("both pages", () -> {
            ScrollView2D view = TestScreen.findShown(screen, ScrollView2D.class);
            return view != null && countPages(view) == 2;
        });
        final ScrollView2D scrollView = TestScreen.findShown(screen, ScrollView2D.class);
        ViewGroup content = (ViewGroup) scrollView.getContentView();
        int firstTop = -1;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof CrossfadeView) {
                int top = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin;
                if (firstTop < 0) {
                    firstTop = top;
                } else {
                    assertTrue(Math.abs(top - firstTop) >= 396);
                }
            }
        }
        assertEquals(2, countPages(scrollView));

        // Once the article is ready its splash screen fades out and uncovers the scroll view.
        TestScreen.waitUntil("report ready", report::isReady);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Touches go to the activity's gesture detector, whose listener finds the views under them.
        final float fitScale = scrollView.getContentView().getScaleX();
        final int[] at = new int[2];
        scrollView.getLocationOnScreen(at);
        final float x = at[0] + scrollView.getWidth() / 2f;
        final float y = at[1] + scrollView.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now + 150, now + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now + 150, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2 * fitScale, scrollView.getContentView().getScaleX(), 0.01f);

        final int zoomedY = scrollView.getScrollY();
        activity.onTouchEvent(MotionEvent.obtain(now + 2000, now + 2000, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now + 2000, now + 2100, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(zoomedY + 200, scrollView.getScrollY());
        ArticleScrollPosition position = (ArticleScrollPosition) report.getScrollPosition();
        assertEquals(Math.round((zoomedY + 200) / (2 * fitScale)), position.getPixelOffset(), 1);
    }

    private static int countPages(ScrollView2D scrollView) {
        ViewGroup content = (ViewGroup) scrollView.getContentView();
        int pages = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CrossfadeView) {
                pages++;
            }
        }
        return pages;
    }
}
