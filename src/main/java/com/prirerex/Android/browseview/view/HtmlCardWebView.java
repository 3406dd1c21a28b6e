/*
 * Web view for a card that loads a Uri, stays hidden while the page loads and then fades in. The
 * constructor configures the base view and builds a lifecycle delegate from the injected factory.
 * It then registers a private blocker object with that delegate. onPageFinished starts a 300 ms
 * alpha animation and removes that same blocker as soon as the fade begins, so the delegate's
 * visibility and the fade start together.
 */
package com.prirerex.Android.browseview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory;
import com.prirerex.Android.webview.DpsAbstractWebView;
import com.prirerex.Android.webview.IDpsWebViewSetting;

import javax.inject.Inject;

public class HtmlCardWebView extends DpsAbstractWebView {
    public HtmlCardWebView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri) {
        super(IDpsWebViewSetting.WebViewType.CARD, collectionContext, contentContext, "HTMLCard", false);

        // The check comes after super() because Java requires the super call first; a null uri
        // makes construction throw IllegalArgumentException.
        if (uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }
        _uri = uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // Reads _contentLifecycleDelegateFactory inside the constructor, so that field must
        // already be non-null here or construction fails with a NullPointerException.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this,
                LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory, _threadUtils);

        // The blocker used next is an instance field whose initializer runs right after super(),
        // so it is already non-null here even though it is declared further down.
        postConstructInitialize();

        // WebView stays invisible until page load complete and then it fades in. Requires lifecycle delegate to be set up
        _lifecycleDelegate.addVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);

        View view = _dpsCordovaWebView.getView();

        // The content title becomes the accessibility description of the underlying view.
        view.setContentDescription(contentContext.getDynamicContent().getTitle());
        // Putting the pivot at the top-left corner anchors any scaling or rotation of the view
        // there instead of at its centre.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    /////////////////////////////////////////////////////////////////
    // HtmlCard visibility blocker
    /////////////////////////////////////////////////////////////////

    private final Object HTMLCARD_VISIBILITY_BLOCKER = new Object();

    @Override
    public void onPageFinished() {
        super.onPageFinished();

        // Fade in the web view
        View view = _dpsCordovaWebView.getView();
        // The animation always starts from alpha 0, whatever alpha the view currently has, and
        // ends fully opaque.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The blocker is lifted when the fade starts, not when it ends, so the delegate
                // stops seeing it for the whole fade.
                getLifecycleDelegate().removeVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);
            }
        });
        objectAnimator.start();
    }

    /**
     * Must be set before the constructor body reaches the delegate creation above.
     */
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
}
