/*
 * Base for PDF back ends, tracking open documents in a path-keyed map and remembering which
 * document was rendered most recently. Documents are reference counted: releasePdfDocument closes
 * a document and drops it from the map only when its count reaches zero. onGetPageBitmap keeps an
 * extra reference on the current document and drops the one on the previous current document, so
 * the last rendered document stays open after its callers release it. All of this state is static
 * and shared by every library instance.
 */
package com.prirerex.Android.pdf;

import android.content.Context;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.util.concurrent.ConcurrentHashMap;

public abstract class PdfLibrary {
    protected static boolean _initialized = false;
    protected static Context _appContext = null;
    protected static PdfDocument _currentPdf = null;
    protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

    public PdfLibrary(Context context){
        if(context == null)
            throw new NullPointerException("context was null");

        _appContext = context;
        // Each constructor replaces the map with an empty one.
        _pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();
    }

    public abstract PdfDocument newPdfDocument(String filePath);

    public synchronized void releasePdfDocument(PdfDocument pdfDoc) {
        // Does nothing for null, or before the subclass has set _initialized.
        if (_initialized && pdfDoc != null) {
            if (pdfDoc.Release() == 0) {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDoc.getFilePath());
                pdfDoc.close();
                _pdfDocMap.remove(pdfDoc.getFilePath());
            }
        }
    }

    public synchronized void onGetPageBitmap(PdfDocument pdfDoc) {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDoc.getFilePath());
        // On the first call _currentPdf is null, which releasePdfDocument ignores; passing the
        // current document again releases its reference and then adds it back.
        releasePdfDocument(_currentPdf);
        _currentPdf = pdfDoc;
        _currentPdf.AddRef();
    }

    public synchronized void logResourceInformation() {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary: %d pdf documents are currently open.",
                _pdfDocMap.size());
        for (String path : _pdfDocMap.keySet())
            DpsLog.v(DpsLogCategory.PDF, "PdfLibrary: pdf document is open: %s", path);
    }

    public PdfDocument getCurrentPdf() {
        return _currentPdf;
    }

    public abstract void postToWorkerThread(Runnable runnableObj);
}
