package com.prirerex.Android.webview;

import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.model.ContentElement;

/**
 * Setting interface that each WebView should provide via this interface
 * which can be used by our system to be able to make decision about
 * some core viewer features (Scaling/Parallax etc) in uniform manner.
 */
public interface IDpsWebViewSetting {

    /**
     * Type of WebView based on its usage.
     */
    public enum WebViewType {
        /**
         * WebView showing article contents.
         */
        ARTICLE,
        /**
         * WebView positioned as an overlay.
         */
        OVERLAY,
        /**
         * WebView inside a card.
         */
        CARD,
        /**
         * WebView inside a dialog
         */
        DIALOG
    }

    /**
     * Get a unique identifier of the WebView.
     */
    String getWebViewId();

    /**
     * Get a type of the WebView.
     */
    WebViewType getWebViewType();

    /**
     * Whether UI should scale the content to screen width.
     */
    boolean scaleContentToFit();

    /**
     * Whether UI element using this WebView is a migrated template.
     */
    boolean isMigrated();


    /**
     * return true if the webview needs a transparent background
     */
    boolean useTransparentBackground();

    /**
     * return whether touch event is enabled or not for the UI using WebView
     */
    boolean userInteractionEnabled();

    /**
     * Returns collection context.
     */
    CollectionContext getCollectionContext();

    /**
     * Returns content context.
     */
    DynamicContentContext getContentContext();

    /**
     * Returns source article content element used in this webview.
     */
    ContentElement getContentElement();
}
