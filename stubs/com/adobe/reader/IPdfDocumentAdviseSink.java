// Stand-in for the second PDF renderer's page-ready callback (com.adobe.reader), which no registry
// serves here.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IPdfDocumentAdviseSink {
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
