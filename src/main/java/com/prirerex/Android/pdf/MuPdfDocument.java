/*
 * Renders PDF pages into pooled bitmaps through a MuPDFCore opened in the constructor. The
 * constructor also reads the link table for every page up front. getPageBitmapSync runs on the
 * caller's thread, while close hands core teardown to the library's worker thread. The two meet on
 * _coreLock, so a render that reaches the core after teardown finds it null and returns null. Only
 * one synchronous render may be in flight per document, tracked by the inherited _renderPending
 * flag. Each render makes this document the library's current one, which adds a reference to it.
 */
package com.prirerex.Android.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.MuPDFCore;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.BitmapPool;
import com.prirerex.Android.image.RefCountedBitmap;

public class MuPdfDocument extends PdfDocument {
    private final BitmapPool _bitmapPool;

    /**
     * Guards _muPdfCore between rendering threads and the worker thread that destroys it in
     * closeInternal.
     */
    private final Object _coreLock = new Object();
    private MuPDFCore _muPdfCore = null;
    private int _numPages = 0;
    /**
     * One link array per page, indexed by page number, filled once so getPageLinks never touches
     * the core.
     */
    private LinkInfo[][] _linkInfos = null;

    public MuPdfDocument(final MuPdfLibrary pdfLib, BitmapPool bitmapPool, String filePath) {
        super(pdfLib, filePath);
        _bitmapPool = bitmapPool;
        try {
            _muPdfCore = new MuPDFCore(null, filePath);
            _numPages = _muPdfCore.countPages();

            // Links are read eagerly because the core can be destroyed later; a file with zero
            // pages yields an empty table.
            _linkInfos = new LinkInfo[_numPages][];
            for (int i = 0; i < _numPages; ++i)
                _linkInfos[i] = _muPdfCore.getPageLinks(i);

            // Set only after the page count and every link read succeed; any exception leaves it
            // false, and getPageBitmapSync then returns null.
            _opened = true;
        } catch (Exception e) {
            _opened = false;
        }
        // A file that opens but reports zero pages is still marked opened; it is only logged.
        if ( _opened == false || _numPages == 0 )
            DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: "+filePath);
    }

    @Override
    public synchronized void close() {
        super.close();
        // super.close has already cleared _opened, so new renders return null before the deferred
        // teardown reaches the core.
        _pdfLibrary.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                closeInternal();
            }
        });
    }

    private void closeInternal() {
        synchronized (_coreLock) {
            if (_muPdfCore != null) {
                // Nulling the field under the lock makes any later render see the core as gone; a
                // second close finds null and does nothing.
                _muPdfCore.onDestroy();
                _muPdfCore = null;
            }
        }
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest request) {}

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
        if (!_opened)
            return null;

        // Admits one render at a time; a concurrent second call throws instead of waiting.
        if ( !_renderPending.compareAndSet(false, true) )
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        // Makes this the library's current document, which adds a reference here and releases the
        // previous current one.
        _pdfLibrary.onGetPageBitmap(this);

        // The bitmap covers only the source rectangle; e.g. srcRect (100,200)-(612,712) asks for a
        // 512x512 bitmap.
        Dimension reqBitmapSize = new Dimension(request.srcRect.width(), request.srcRect.height());
        RefCountedBitmap refBitmap = null;

        try {
            refBitmap = _bitmapPool.getBitmap(reqBitmapSize, Bitmap.Config.ARGB_8888, false);

            if (refBitmap != null) {
                // Full page size at this zoom, rounded; e.g. a 612x792 declared page at zoom 1.5
                // gives 918x1188, and srcRect picks the tile within it.
                int pageW = (int) Math.round(request.declaredSize.width * request.zoomLevel);
                int pageH = (int) Math.round(request.declaredSize.height * request.zoomLevel);

                synchronized (_coreLock) {
                    // The core was destroyed by closeInternal, so the bitmap goes back to the pool
                    // unused.
                    if (_muPdfCore == null) {
                        refBitmap.release();
                        return null;
                    }
                    _muPdfCore.drawPage(refBitmap.getBitmap(), request.pageNum,
                            pageW, pageH,
                            request.srcRect.left, request.srcRect.top,
                            request.srcRect.width(), request.srcRect.height(),
                            request.isOverlay);
                }

                // Check for any interruption before returning the bitmap
                if (Thread.interrupted()) {
                    // Thread.interrupted also clears the interrupt flag; the drawn bitmap's
                    // reference is released and nothing is returned.
                    refBitmap.release();
                    return null;
                }
            }
        } catch (OutOfMemoryError e) {
            throw e;
        } finally {
            // Runs on every exit, including the early returns and thrown errors, so the next
            // render is admitted.
            _renderPending.set(false);
        }
        return refBitmap;
    }

    @Override
    public void cancelGetPageBitmap() {
        // Only clears the flag; a drawPage already running is not stopped.
        _renderPending.set(false);
    }

    @Override
    public LinkInfo[] getPageLinks(int pageNum) {
        // pageNum must lie in 0 to page count minus 1.
        return _linkInfos[pageNum];
    }
}
