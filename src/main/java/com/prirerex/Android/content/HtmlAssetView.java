/*
 * A WebView that shows one HTML asset, remembers the reader's scroll position and decides which
 * touch gestures it keeps from the drawer. The constructor stores the anchor and URI, builds the
 * lifecycle delegate from the injected factory, then restores the saved scroll position unless an
 * anchor was given. onScrollChanged writes each user scroll to the collection element as an
 * unscaled pixel offset. scrollToLastSavedPosition reads it back, turning a stored percentage into
 * pixels first.
 */
package com.prirerex.Android.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.collectionview.view.CollectionDrawerLayout;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.ScrollPosition;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.webview.DpsAbstractWebView;
import com.prirerex.Android.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * WebView implementation to display html asset.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView {

    private final LoadPriority.ContentType _contentType;

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    // Custom WebView reject gesture handling by forcing a reference state
    private boolean _forceRejectGesture = false;

    public HtmlAssetView(CollectionContext collectionContext,
                DynamicContentContext contentContext, Uri uri,
                LoadPriority.ContentType contentType, String namedAnchor, SignalFactory signalFactory,
                boolean isMigrated) {

        super(IDpsWebViewSetting.WebViewType.ARTICLE, collectionContext, contentContext, "HTMLArticle", isMigrated);

        if (uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }

        _contentType = contentType;

        // Stored before postConstructInitialize; a non-null anchor also skips the saved-position
        // restore at the end of the constructor.
        _namedAnchor.set(namedAnchor);

        _uri = uri;

        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // The injected factory and thread utils are read inside the constructor, so they must
        // already be set when this line runs.
        _lifecycleDelegate =
            _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType, signalFactory, _threadUtils);

        postConstructInitialize();

        getView().setContentDescription(_contentContext.getDynamicContent().getTitle());

        // With an anchor the page is left to the anchor; otherwise the last saved position is
        // applied.
        if (_namedAnchor.get() == null) {
            scrollToLastSavedPosition();
        }
    }

    @SuppressLint("NewApi")
    public void navToNamedAnchor(String anchor) {

        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        // Escape the anchor so it stays inside the JavaScript string literal
        String escapedAnchor = anchor == null ? null : anchor.replace("\\", "\\\\").replace("\"", "\\\"");
        // For the anchor sec"2 the quote is escaped, giving window.location.hash="sec\"2";
        // backslashes are escaped first so those added for quotes are not doubled.
        String js = "window.location.hash=\"" + escapedAnchor + "\";";
        // Before KitKat jump to the anchor through script, otherwise reload the content at the anchor
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl("javascript:" + js);
        } else {
            _namedAnchor.set(anchor);
            reloadContent();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if ((l != oldl || t != oldt)) {
            // Only save the scroll position when the user has scrolled
            if (_hasLoadRequested && _contentContext != null && _dpsCordovaWebView != null) {
                // Dividing by the current scale factor stores unscaled page pixels; for example t
                // = 600 at scale 2.0 stores 300, paired with the initial scale factor.
                float pixelOffset = (float)t / getWebViewClient().getScaleFactor();
                ScrollPosition scrollPosition = new ArticleScrollPosition((int)pixelOffset,
                        getWebViewClient().getInitialScaleFactor());
                // The collection element keeps this position, and scrollToLastSavedPosition reads
                // it back from there.
                _contentContext.getCollectionElement().setScrollPosition(scrollPosition,
                        new NavigationController.ScrollDescriptor(this, false), false);
                DpsLog.d(DpsLogCategory.WEBVIEW, "onScrollChanged(%s), scrollPosition saved (%s)", t, scrollPosition);
            }
        }
    }

    /**
     * @return <code>true</code> the view should reject MotionEvent immediately as this View will use it;
     *         <code>false</code> the drawer layout should try to intercept the MotionEvent.
     */
    @Override
    public boolean rejectOnTouchEvent(MotionEvent event) {
        boolean _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        // The decision is made once per gesture on ACTION_DOWN; later move and up events return
        // the stored value.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With the drawer hidden, or a down at or past the swipe threshold, the result is
            // false and the drawer layout may intercept; a down below the threshold with the
            // drawer shown makes this view keep the whole gesture.
            if (_isDrawerDisabled
                    || event.getRawX() >= CollectionDrawerLayout.SWIPE_OPEN_THRESHOLD) {
                _forceRejectGesture = false;
            } else {
                _forceRejectGesture = true;
            }
        }

        return _forceRejectGesture;
    }

    public void scrollToLastSavedPosition() {
        final ArticleScrollPosition scrollPosition = (ArticleScrollPosition) _contentContext.getCollectionElement().getScrollPosition();
        if (scrollPosition != null) {
            if (scrollPosition.isPercentage()) {
                WebView webView = (WebView) getView();
                // A percentage needs the page height, which only the page script reports, so the
                // result arrives later through the callback.
                webView.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        DpsLog.d(DpsLogCategory.WEBVIEW, "scrollHeight=%s for %s", value, _contentContext.getDynamicContent().getName());
                        // The script result is parsed as an integer height; zero or less leaves
                        // the stored position untouched.
                        final Integer scrollHeight = Integer.parseInt(value);
                        if (scrollHeight > 0) {
                            // Example: a stored 25 becomes 0.25, and a height of 4000 gives an
                            // offset of 1000, saved with the current scale factor and then applied
                            // by the recursive call.
                            double fractionOffset = scrollPosition.getFractionOffset() / 100.0;
                            int unscaledOffset = (int) Math.round(scrollHeight * fractionOffset);
                            ArticleScrollPosition newScrollPosition = new ArticleScrollPosition(unscaledOffset,
                                    getWebViewClient().getScaleFactor());
                            _contentContext.getCollectionElement().setScrollPosition(newScrollPosition,
                                    new NavigationController.ScrollDescriptor(HtmlAssetView.this, false), false);
                            scrollToLastSavedPosition();
                        }
                    }
                });
            } else {
                int pixelOffset = scrollPosition.getPixelOffset();
                float scaleFactor = scrollPosition.getScaleFactor();
                if (Float.isNaN(scaleFactor)) {
                    scaleFactor = 1.0f;
                }
                // A NaN scale counts as 1.0; the unscaled offset is multiplied back and truncated,
                // so 300 at 2.0 scrolls to 600.
                int scaledPixelOffset = (int) (pixelOffset * scaleFactor);
                DpsLog.d(DpsLogCategory.WEBVIEW, "scrollTo(%s) scaleFactor=%s, pixelOffset=%s", scaledPixelOffset, scaleFactor, pixelOffset);
                scrollTo(0, scaledPixelOffset);
            }
        }
    }
}
