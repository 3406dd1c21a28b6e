/*
 * Drives a WebOverlayView from lifecycle and auto-start callbacks. With _shouldAutoStart and a
 * zero _autoStartDelay, the overlay loads as soon as it is NEAR or IN_VIEW. Otherwise IN_VIEW only
 * marks the content FULL ready, and any load comes from onAutoStart. Leaving IN_VIEW sends
 * disappear, OUTSIDE unloads, and EXIT_FAR unloads and releases the web view. All web work goes
 * through postExclusively, which calls removeUiThreadRunnable on pending load and unload runnables
 * and then posts to the UI thread.
 */
package com.prirerex.Android.content.delegates;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.overlays.OverlayLifecycleDelegate;
import com.prirerex.Android.content.overlays.web.WebOverlayView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate implements IHtmlLifecycle {

    private final WebOverlayView _webOverlayView;
    private final boolean _shouldAutoStart;
    private final int _autoStartDelay;

    private final Object _loadContentLock = new Object();
    private final ThreadUtils _threadUtils;

    WebOverlayLifecycleDelegate(final WebOverlayView webOverlayView,
                                final boolean shouldAutoStart,
                                final int autoStartDelay,
                                final CollectionContext context,
                                final Executor autoStartExecutor,
                                final SignalFactory signalFactory,
                                final ThreadUtils threadUtils) {
        super(webOverlayView, shouldAutoStart, autoStartDelay, context, autoStartExecutor, signalFactory);

        _webOverlayView = webOverlayView;
        _autoStartDelay = autoStartDelay;
        _shouldAutoStart = shouldAutoStart;
        _threadUtils = threadUtils;
    }

    @Override
    public void onAutoStart() {
        super.onAutoStart();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart() %s@%s", getClass().getSimpleName(), hashCode());
        // Loads only when auto-start is enabled, whatever the delay, and only after the superclass
        // call has run.
        if (_shouldAutoStart) {
            loadContent();
        }
    }

    @Override
    protected boolean canAutoStart() {
        // Allowed only when IN_VIEW and focused, with no blocker other than the overlay view
        // itself. Example: the blocker set {overlay view} allows it, while {other} or {overlay
        // view, other} does not.
        return _state == LifecycleState.IN_VIEW && _isFocused && (_visibilityBlockers.isEmpty() || (_visibilityBlockers.size() == 1 && _visibilityBlockers.contains(_webOverlayView)));
    }

    @Override
    public void onInView() {
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView() %s@%s", getClass().getSimpleName(), hashCode());
        // A finished page gets the appear event now. An unfinished one is loaded, and
        // onPageFinished sends appear if the page completes while IN_VIEW.
        if (_shouldAutoStart && _autoStartDelay == 0) {
            if (!_webOverlayView.hasLoadCompleted()) {
                loadContent();
            } else {
                _webOverlayView.dispatchOnAppear();
            }
        } else {
            // without an immediate auto start, the content counts as ready once it is in view
            setReadyState(ReadyState.FULL);
        }
    }

    @Override
    public void onExitInView() {
        super.onExitInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitInView() %s@%s", getClass().getSimpleName(), hashCode());
        if (_webOverlayView.hasLoadCompleted()) {
            _webOverlayView.dispatchOnDisappear();
        }
    }

    @Override
    public void onNear(final int subPriority, final WindowLocation location) {
        // Saved before super overwrites _state. An ordinal above NEAR means the overlay was
        // IN_VIEW, and only that case hides the soft keyboard and clears the view's focus.
        final LifecycleState origState = _state;

        super.onNear(subPriority, location);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear() %s@%s", getClass().getSimpleName(), hashCode());
        if (origState.ordinal() > LifecycleState.NEAR.ordinal()) {
            final InputMethodManager imm = (InputMethodManager) _webOverlayView.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_webOverlayView.getView().getWindowToken(), 0);
            _webOverlayView.getView().clearFocus();
        }

        if (_shouldAutoStart && _autoStartDelay == 0 && !_webOverlayView.hasLoadCompleted()) {
            loadContent();
        }
    }

    @Override
    public void onOutside() {
        final LifecycleState origState = _state;

        super.onOutside();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside() %s@%s", getClass().getSimpleName(), hashCode());
        // Only a move from FAR, NEAR or IN_VIEW posts an unload, and arriving from OUTSIDE or
        // EXIT_FAR posts nothing. resetAutoStart is called in every case.
        if (origState.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
            unloadContent();
        }
        resetAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar() %s@%s", getClass().getSimpleName(), hashCode());
        resetAutoStart();
        releaseContent();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus() %s@%s", getClass().getSimpleName(), hashCode());
        // Disappear goes out only if a loaded page was showing IN_VIEW.
        if (_state == LifecycleState.IN_VIEW && _webOverlayView.hasLoadCompleted()) {
            _webOverlayView.dispatchOnDisappear();
        }
        // With immediate auto-start and a state of FAR, NEAR or IN_VIEW, the page is kept and
        // marked for a forced reload. Every other case posts an unload, e.g. IN_VIEW with a delay
        // of 500.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart && _autoStartDelay == 0) {
            _webOverlayView.forceNextReload();
        } else {
            unloadContent();
        }
    }

    @Override
    public void onPageFinished() {
        // Appear is sent only IN_VIEW. A page that finishes while NEAR gets its appear event from
        // onInView.
        if (_state == LifecycleState.IN_VIEW) {
            _webOverlayView.dispatchOnAppear();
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
        synchronized (_loadContentLock) {
            removeSupercededCallbacks();
            _threadUtils.postOnUiThread(exclusiveRunnable, 0L, true);
        }
    }

    /**
     * Fixed instances let removeUiThreadRunnable receive the same objects that were posted.
     */
    private Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            _webOverlayView.loadContent();
        }
    };

    private Runnable _unloadRunnable = new Runnable() {
        @Override
        public void run() {
            _webOverlayView.unloadContent();
        }
    };

    private Runnable _releaseRunnable = new Runnable() {
        @Override
        public void run() {
            _webOverlayView.unloadContent();
            _webOverlayView.releaseWebView();
        }
    };


    /**
     * The release runnable is left alone, so a later load or unload does not cancel a queued
     * release.
     */
    private void removeSupercededCallbacks() {
        _threadUtils.removeUiThreadRunnable(_unloadRunnable);
        _threadUtils.removeUiThreadRunnable(_loadRunnable);
    }
}
