/*
 * Holds what a web view needs from its host: the activity and an IDpsWebViewSetting, fixed at
 * construction, plus five optional collaborators set later through config. Setting getters forward
 * to the IDpsWebViewSetting on each call, so they reflect its current answers. Accessors built on
 * the optional collaborators check for null and return false or null, or do nothing, when one is
 * missing. That is what callers see before config runs.
 */
package com.prirerex.Android.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.collectionview.gesture.VisibilityOverrider;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.utils.DpsActivity;

public class DpsWebViewContext
{
    private final DpsActivity _dpsActivity;
    private final IDpsWebViewSetting _dpsWebViewSetting;
    /**
     * These five start null and are replaced together by config.
     */
    private VisibilityOverrider _visibilityOverrider = null;
    private HasOnGestureListener _hasOnGestureListener = null;
    private HasOnDoubleTapListener _hasOnDoubleTapListener = null;
    private IContent _content = null;
    private IDpsWebViewCallback _dpsWebViewCallback = null;

    public DpsWebViewContext(DpsActivity dpsActivity, IDpsWebViewSetting dpsWebViewSetting) {
        // The activity and setting never change afterwards; only the collaborators passed to
        // config can.
        _dpsActivity = dpsActivity;
        _dpsWebViewSetting = dpsWebViewSetting;
    }

    public void config(VisibilityOverrider visibilityOverrider,
                       HasOnGestureListener hasOnGestureListener,
                       HasOnDoubleTapListener hasOnDoubleTapListener,
                       IContent content,
                       IDpsWebViewCallback dpsWebViewCallback)
    {
        // Each call overwrites all five, so passing null for one returns its accessors to their
        // defaults rather than keeping the earlier value.
        _visibilityOverrider = visibilityOverrider;
        _hasOnGestureListener = hasOnGestureListener;
        _hasOnDoubleTapListener = hasOnDoubleTapListener;
        _content = content;
        _dpsWebViewCallback = dpsWebViewCallback;
    }

    public DpsActivity getDpsActivity() {
        return _dpsActivity;
    }

    public CollectionContext getCollectionContext() {
        return _dpsWebViewSetting.getCollectionContext();
    }

    public ContentElement getContentElement() {
        return _dpsWebViewSetting.getContentElement();
    }

    public String getWebViewId() {
        return _dpsWebViewSetting.getWebViewId();
    }

    public IDpsWebViewSetting.WebViewType getWebViewType() {
        return _dpsWebViewSetting.getWebViewType();
    }

    public boolean isMigrated() {
        return _dpsWebViewSetting.isMigrated();
    }

    public boolean scaleContentToFit() {
        return _dpsWebViewSetting.scaleContentToFit();
    }

    public boolean useTransparentBackground() {
        return _dpsWebViewSetting.useTransparentBackground();
    }

    public boolean userInteractionEnabled() {
        return _dpsWebViewSetting.userInteractionEnabled();
    }

    public boolean actingVisible() {
        // Without a VisibilityOverrider the view never counts as acting visible.
        return (_visibilityOverrider != null) ? _visibilityOverrider.actingVisible() : false;
    }

    public OnGestureListener getOnGestureListener() {
        return (_hasOnGestureListener != null) ? _hasOnGestureListener.getOnGestureListener() : null;
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return (_hasOnDoubleTapListener != null) ? _hasOnDoubleTapListener.getOnDoubleTapListener() : null;
    }

    public IContentLifecycle getLifecycleDelegate() {
        // Null when no content has been configured.
        return (_content != null) ? _content.getLifecycleDelegate() : null;
    }

    public Overlay getData() {
        // instanceof is false for null, so this also covers unconfigured content; content that is
        // not an IOverlayView gives null too.
        return (_content instanceof IOverlayView) ? ((IOverlayView)_content).getData() : null;
    }

    public DynamicContentContext getContentContext() {
        return _dpsWebViewSetting.getContentContext();
    }

    public boolean rejectOnTouchEvent(MotionEvent event) {
        // Returns false, meaning the touch is not rejected, when no callback is set.
        return (_dpsWebViewCallback != null) ? _dpsWebViewCallback.rejectOnTouchEvent(event) : false;
    }

    public void onPageFinished() {
        // Page-finished and scroll events are dropped silently until a callback is configured.
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onPageFinished();
        }
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
