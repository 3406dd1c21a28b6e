package com.prirerex.Android.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.prirerex.Android.InAppBrowserActivity;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.content.CrossfadeView;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.webview.DpsSystemWebView;
import com.prirerex.Android.webview.DpsWebViewJavascriptInterface;
import com.prirerex.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Articles of the server stand-in's sample publication, downloaded and shown by their content
 * controllers: the HTML article "welcome" and the two-page PDF article "report".
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleContentControllerTest {
    private StubServer _server;

    @Before
    public void startServer() throws Exception {
        _server = StubServer.start(0, new File("stubs/com/prirerex/stubserver/data"));
        RuntimeEnvironment.getApplication().getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).edit()
                .putString("edge", _server.getBaseUrl() + "/delivery")
                .putString("preview_edge", _server.getBaseUrl() + "/preview")
                .putString("entitlement", _server.getBaseUrl() + "/entitlement")
                .putString("logging", _server.getBaseUrl() + "/logging")
                .putString("amas", _server.getBaseUrl() + "/amas")
                .commit();
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    /**
     * The web view gets the article's index page; once the page has loaded (the web view's client
     * is told so) the bridge scripts are injected and the article is ready; a web link opens the
     * in-app browser and a navto link navigates.
     */
    @Test
    public void htmlArticleBecomesReadyAndFollowsNavToLinks() throws Exception {
        final CollectionActivity activity = open("navto://article/welcome");
        final CollectionElement welcome = waitForFocus(activity, "welcome").getCollectionElementInFocus();

        final DpsSystemWebView webView = waitFor(new Callable<DpsSystemWebView>() {
            @Override
            public DpsSystemWebView call() {
                DpsSystemWebView view = find(activity.getWindow().getDecorView(), DpsSystemWebView.class);
                return view != null && shadowOf(view).getLastLoadedUrl() != null ? view : null;
            }
        });
        final String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/index.html"));
        assertTrue(!welcome.isReady());

        final ShadowWebView shadow = shadowOf(webView);
        final WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(webView, url);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.isReady() ? true : null;
            }
        });
        // The scripts are injected in order, the new-windows script last; the shown article gets
        // window.onAppear once, so a page that finishes again ends with the scripts.
        client.onPageFinished(webView, url);
        assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().contains("openInNewWindow"));

        // A web link, which the injected script hands to the viewer, opens the in-app browser.
        ((DpsWebViewJavascriptInterface) shadow.getJavascriptInterface("_adobedps_native_overlay"))
                .openInNewWindow(_server.getBaseUrl() + "/page.html");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(_server.getBaseUrl() + "/page.html", browser.getStringExtra("url"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "navto://article/report"));
        waitForFocus(activity, "report");
    }

    /**
     * Both pages of the fit-width PDF article are placed in its scroll view, one above the other;
     * a double tap zooms in and a drag then scrolls, the article keeping its position unscaled.
     */
    @Test
    public void pdfArticleShowsBothPagesAndZoomsAndScrolls() throws Exception {
        final CollectionActivity activity = open("navto://article/report");
        final CollectionElement report = waitForFocus(activity, "report").getCollectionElementInFocus();

        final ScrollView2D scrollView = waitFor(new Callable<ScrollView2D>() {
            @Override
            public ScrollView2D call() {
                ScrollView2D view = find(activity.getWindow().getDecorView(), ScrollView2D.class);
                return view != null && countPages(view) == 2 ? view : null;
            }
        });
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
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.isReady() ? true : null;
            }
        });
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

    private static CollectionActivity open(String navTo) {
        Intent intent = new Intent("dps.action.NAVTO", Uri.parse(navTo));
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static CollectionContext waitForFocus(final CollectionActivity activity, final String name) throws Exception {
        return waitFor(new Callable<CollectionContext>() {
            @Override
            public CollectionContext call() {
                CollectionFragment fragment = activity.getFocusCollectionFragment();
                CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
                CollectionElement focus = context != null ? context.getCollectionElementInFocus() : null;
                return focus != null && name.equals(focus.getContentElement().getName()) ? context : null;
            }
        });
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
