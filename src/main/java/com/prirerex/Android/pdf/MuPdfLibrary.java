/*
 * Supplies MuPDF-backed documents, one per file path, and owns the worker thread on which those
 * documents destroy their cores. The constructor starts the thread and blocks until it reports
 * ready, so postToWorkerThread has a handler to send to. newPdfDocument reuses a cached document
 * for a known path and passes the injected static _bitmapPool to each new one.
 */
package com.prirerex.Android.pdf;

import android.content.Context;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.BitmapPool;

import javax.inject.Inject;

public class MuPdfLibrary extends PdfLibrary {
    @Inject
    static BitmapPool _bitmapPool;
    /**
     * Static and shared by all instances; each constructor starts a new thread and stores it here.
     */
    private static MuPdfWorkerThread _workerThread = null;

    public MuPdfLibrary(Context context) {
        super(context);
        _initialized = true;

        // Initializing worker thread
        final Object readySignal = new Object();
        _workerThread = new MuPdfWorkerThread(readySignal);
        _workerThread.start();

        // isReady is checked while holding the lock the thread notifies on, so a notify sent
        // before wait begins is not missed; the loop also absorbs spurious wakeups.
        synchronized (readySignal) {
            try {
                while (!_workerThread.isReady()) {
                    readySignal.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public synchronized MuPdfDocument newPdfDocument(String filePath) {
        if (filePath == null || filePath.isEmpty())
            throw new IllegalArgumentException("PDF filePath argument is invalid.");

        MuPdfDocument pdfDoc = (MuPdfDocument) _pdfDocMap.get(filePath);
        if (pdfDoc == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
            pdfDoc = new MuPdfDocument(this, _bitmapPool, filePath);
            _pdfDocMap.put(filePath, pdfDoc);
        }

        // Every call adds a reference, cached or not, and each must be matched by
        // releasePdfDocument.
        pdfDoc.AddRef();
        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable runnableObj) {
        _workerThread.post(runnableObj);
    }
}
