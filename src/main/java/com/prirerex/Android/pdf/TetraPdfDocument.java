/*
 * Document backed by a PageView from the native reader library, which renders only asynchronously;
 * the sync render always returns null. The first requests open the document instead of rendering,
 * and _opened becomes true only when onOpened is called. Worker-thread posting and cache trimming
 * go through the owning TetraPdfLibrary.
 */
package com.prirerex.Android.pdf;

import com.adobe.mupdf.LinkInfo;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;
import com.prirerex.Android.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument {
    private final PageView _pageView;

    public TetraPdfDocument(final TetraPdfLibrary pdfLib, String filePath) {
        super(pdfLib, filePath);
        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close() {
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable runnableObj) {
        // The cast holds because the constructor accepts only a TetraPdfLibrary.
        if (_pdfLibrary == null)
            throw new IllegalStateException("_pdfLibrary is null");
        ((TetraPdfLibrary) _pdfLibrary).postToWorkerThread(runnableObj);
    }

    @Override
    public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request) {
        // Same one-request rule as the base flag; it stays set until onPageBitmapReady, close or
        // cancel clears it.
        if (!_renderPending.compareAndSet(false, true))
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        _pdfLibrary.onGetPageBitmap(this);
        // Until onOpened runs, every request goes to openDocument rather than getPageBitmap.
        if (!_opened)
            _pageView.openDocument(request);
        else
            _pageView.getPageBitmap(request);
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request){
        return null;
    }

    @Override
    public void cancelGetPageBitmap() {
        // getAndSet forwards the cancel only when a request was pending, so repeated cancels reach
        // PageView at most once.
        if (_renderPending.getAndSet(false))
            _pageView.cancelGetPageBitmap();
    }

    public void trimCache(ARDocViewManager docViewManagerExcluded) {
        // Ask the PDF library to trim its caches, sparing docViewManagerExcluded.
        if (_pdfLibrary != null) {
            ((TetraPdfLibrary) _pdfLibrary).trimCache(docViewManagerExcluded);
        }
    }

    // PDF library callbacks:
    public void onOpened() {
        _opened = true;
    }

    public PageView getPageView() {
        return _pageView;
    }

    @Override
    public LinkInfo[] getPageLinks(int pageNum){
        return null;
    }//TODO not implemented
}
