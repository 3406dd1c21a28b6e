/*
 * Drives a DpsAbstractWebView from the lifecycle callbacks. NEAR or IN_VIEW starts a load if none
 * has completed, IN_VIEW with a finished page dispatches appear, and leaving IN_VIEW dispatches
 * disappear. OUTSIDE unloads, and EXIT_FAR unloads and releases the web view. Every callback calls
 * super first, so the shared state is updated before these decisions. Loads, unloads and releases
 * reach the UI thread through postExclusively, which first calls removeUiThreadRunnable on the
 * load and unload runnables.
 */
package com.prirerex.Android.content.delegates;

import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.webview.DpsAbstractWebView;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate implements IHtmlLifecycle {

    private final DpsAbstractWebView _dpsAbstractWebView;
    private final ThreadUtils _threadUtils;

    private final Object _loadContentLock = new Object();

    HtmlAssetLifecycleDelegate(final DpsAbstractWebView dpsAbstractWebView, final LoadPriority.ContentType contentType, final SignalFactory signalFactory, final ThreadUtils threadUtils) {
        super(dpsAbstractWebView, contentType, signalFactory);
        _dpsAbstractWebView = dpsAbstractWebView;
        _threadUtils = threadUtils;
    }

    @Override
    public void onInView() {
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView() %s@%s", getClass().getSimpleName(), hashCode());
        // If the page finished while NEAR, onPageFinished sent nothing, so the appear event is
        // sent here instead.
        if (_dpsAbstractWebView.hasLoadCompleted() == false) {
            loadContent();
        } else {
            _dpsAbstractWebView.dispatchOnAppear();
        }
    }

    @Override
    public void onExitInView() {
        super.onExitInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitInView() %s@%s", getClass().getSimpleName(), hashCode());
        if (_dpsAbstractWebView.hasLoadCompleted()) {
            _dpsAbstractWebView.dispatchOnDisappear();
        }
    }

    @Override
    public void onNear(final int subPriority, final WindowLocation location) {
        super.onNear(subPriority, location);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear() %s@%s", getClass().getSimpleName(), hashCode());
        if (_dpsAbstractWebView.hasLoadCompleted() == false) {
            loadContent();
        }
    }

    @Override
    public void onOutside() {
        super.onOutside();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside() %s@%s", getClass().getSimpleName(), hashCode());
        unloadContent();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar() %s@%s", getClass().getSimpleName(), hashCode());
        releaseContent();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus() %s@%s", getClass().getSimpleName(), hashCode());

        // if we are outside, unload the content
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
            // else we are not outside, so force a reload of content
            _dpsAbstractWebView.forceNextReload();
        } else {
            // This branch is reached in OUTSIDE or EXIT_FAR. The ordinals run EXIT_FAR, OUTSIDE,
            // FAR, NEAR, IN_VIEW, so FAR, NEAR and IN_VIEW take the forced-reload branch instead.
            unloadContent();
        }
    }

    @Override
    public void onPageFinished() {
        if (_state == LifecycleState.IN_VIEW) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished() %s@%s", getClass().getSimpleName(), hashCode());
            _dpsAbstractWebView.dispatchOnAppear();
        }
    }

    private void loadContent() {
        postExclusively(_loadRunnable);
    }

    private void unloadContent() {
        postExclusively(_unloadRunnable);
    }

    private void releaseContent() {
        postExclusively(_releaseRunnable);
    }

    private void postExclusively(final Runnable exclusiveRunnable) {
        // The lock makes removing superseded runnables and posting the new one a single step for
        // threads that call these methods at the same time.
        synchronized (_loadContentLock) {
            removeSupercededCallbacks();
            _threadUtils.postOnUiThread(exclusiveRunnable, 0L, true);
        }
    }

    /**
     * Each runnable is one fixed instance, so removeUiThreadRunnable receives the same object that
     * was posted.
     */
    private Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            _dpsAbstractWebView.loadContent();
        }
    };

    private Runnable _unloadRunnable = new Runnable() {
        @Override
        public void run() {
            _dpsAbstractWebView.unloadContent();
        }
    };

    private Runnable _releaseRunnable = new Runnable() {
        @Override
        public void run() {
            _dpsAbstractWebView.unloadContent();
            _dpsAbstractWebView.releaseWebView();
        }
    };

    /**
     * The release runnable is not passed here, so a queued release is left in place.
     */
    private void removeSupercededCallbacks() {
        _threadUtils.removeUiThreadRunnable(_unloadRunnable);
        _threadUtils.removeUiThreadRunnable(_loadRunnable);
    }
}
