// Stand-in for the second PDF renderer's page view (com.adobe.reader), which no registry serves
// here. Only made for documents of an initialized renderer, which the stand-in never is; it renders
// nothing.
package com.adobe.reader;

import com.prirerex.Android.pdf.PdfPageBitmapRequest;
import com.prirerex.Android.pdf.TetraPdfDocument;

public class PageView {
    public PageView(TetraPdfDocument document) {
    }

    public void openDocument(PdfPageBitmapRequest request) {
    }

    public void getPageBitmap(PdfPageBitmapRequest request) {
    }

    public void cancelGetPageBitmap() {
    }

    public void closeDocument() {
    }
}
