/*
 * Base for PDF documents: it holds the path and owning library, a reference count, listeners for
 * rendered pages, and the render-pending and opened flags that subclasses use. Reference counting,
 * listener changes and close are synchronized on the document. onPageBitmapReady copies the
 * listener list under that lock and calls the listeners outside it, so a listener can attach or
 * detach during the callback. Release throws at zero, so every Release must pair with an earlier
 * AddRef.
 */
package com.prirerex.Android.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.mupdf.LinkInfo;
import com.adobe.reader.IPdfDocumentAdviseSink;
import com.prirerex.Android.image.RefCountedBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PdfDocument {
    protected final String _filePath;
    protected final PdfLibrary _pdfLibrary;

    protected int _refCount = 0;
    protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
    /**
     * True while a render request is outstanding; subclasses admit a new request only by flipping
     * it from false to true.
     */
    protected AtomicBoolean _renderPending = new AtomicBoolean(false);
    /**
     * Volatile so that render threads see close clear it.
     */
    protected volatile boolean _opened = false;

    protected LinkInfo[] _linkInfo = null;

    public PdfDocument(PdfLibrary pdfLibrary, String filePath) {
        _pdfLibrary = pdfLibrary;
        _filePath = filePath;
    }

    public synchronized void AddRef() {
        ++_refCount;
    }

    public synchronized int Release() {
        if (_refCount > 0)
            --_refCount;
        else
            throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
        return _refCount;
    }

    public synchronized void attachSink(IPdfDocumentAdviseSink sink) {
        // Null and duplicate sinks are ignored.
        if (sink != null && !_sinkList.contains(sink))
            _sinkList.add(sink);
    }

    public synchronized void detachSink(IPdfDocumentAdviseSink sink) {
        if (sink != null && _sinkList.contains(sink))
            _sinkList.remove(sink);
    }

    public boolean open() { return true; }

    public boolean isOpened() { return _opened; }

    public synchronized void close() {
        _renderPending.set(false);
        _opened = false;
    }

    public String getFilePath() {
        return _filePath;
    }

    public abstract LinkInfo[] getPageLinks(int pageNum);
    public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
        // Cleared before notifying, so a listener can issue the next request from its callback.
        _renderPending.set(false);

        List<IPdfDocumentAdviseSink> sinkListCopy;
        synchronized (this) {
            sinkListCopy = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
        }
        for (IPdfDocumentAdviseSink sink : sinkListCopy)
            sink.onPageBitmapReady(status, pageNum, bitmap, cropBox);
    }

    public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);
    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);
    public abstract void cancelGetPageBitmap();
}
