// Stand-in for the PDF renderer's link info (com.adobe.mupdf), which no registry serves here.
package com.adobe.mupdf;

import android.graphics.RectF;

public class LinkInfo {
    public final RectF rect;
    public RectF scaledRect;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}
