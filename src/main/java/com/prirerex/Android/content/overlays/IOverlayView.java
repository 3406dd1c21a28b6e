/*
 * Content type that exposes the overlay model it is built from and the dynamic content context it
 * belongs to.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.IContent;

public interface IOverlayView extends IContent {
    Overlay getData();
    DynamicContentContext getContentContext();
}
