/*
 * A stateless, single-instance factory that hands out the two web-backed lifecycle delegates. Both
 * delegate constructors are package-private, so code outside this package can get these delegates
 * only through these methods. Each method passes every argument through unchanged and returns a
 * new delegate on every call.
 */
package com.prirerex.Android.content.delegates;

import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.content.overlays.web.WebOverlayView;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.webview.DpsAbstractWebView;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory {

    @Inject
    public ContentLifecycleDelegateFactory() {
    }

    /**
     * The web view serves both as the lifecycle's IContent and as the object that is loaded,
     * unloaded and released.
     */
    public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(
            final DpsAbstractWebView dpsAbstractWebView,
            final LoadPriority.ContentType contentType,
            final SignalFactory signalFactory,
            final ThreadUtils threadUtils
    ) {
        return new HtmlAssetLifecycleDelegate(
                dpsAbstractWebView, contentType, signalFactory, threadUtils);
    }

    /**
     * shouldAutoStart together with autoStartDelay 0 makes the delegate load as soon as it is near
     * or in view; other combinations leave loading to onAutoStart.
     */
    public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(
            final WebOverlayView webOverlayView,
            final boolean shouldAutoStart,
            final int autoStartDelay,
            final CollectionContext context,
            final Executor autoStartExecutor,
            final SignalFactory signalFactory,
            final ThreadUtils threadUtils
    ) {
        return new WebOverlayLifecycleDelegate(
                webOverlayView,
                shouldAutoStart,
                autoStartDelay,
                context,
                autoStartExecutor,
                signalFactory,
                threadUtils);
    }
}
