/*
 * Back end built on the native reader library. The constructor loads its shared library from the
 * app's data directory and, only if that succeeds, initializes the app object and creates the
 * static viewer that worker posting and cache trimming go through. If loading fails, _initialized
 * stays false, newPdfDocument returns null, and postToWorkerThread and trimCache do nothing.
 * Otherwise newPdfDocument notifies the library's bitmap pool, reuses cached documents by path and
 * adds a reference on each call.
 */
package com.prirerex.Android.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary {
    private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context context) {
        super(context);
        // _initialized is static, so this result also gates releasePdfDocument in the base class.
        _initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir +"/lib/libAdobeReader.so");

        if ( _initialized ) {
            ARApp.init(_appContext);
            _arViewer = new ARViewer(_appContext, this);
        } else {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    @Override
    public synchronized PdfDocument newPdfDocument(String filePath) {
        // The path check comes first, so an empty path throws even when loading failed.
        if (filePath == null || filePath.isEmpty())
            throw new IllegalArgumentException("PDF filePath argument is invalid.");

		if ( _initialized ) {
			// Runs on every call, including calls that return a cached document.
			ARApp.getBitmapPool().onNewPDFDocument();
		} else 
			return null;
        PdfDocument pdfDoc = _pdfDocMap.get(filePath);
        if (pdfDoc == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
            pdfDoc = new TetraPdfDocument(this, filePath);
            _pdfDocMap.put(filePath, pdfDoc);
        }

        pdfDoc.AddRef();
        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable runnableObj) {
        if (_arViewer != null)
            _arViewer.postToWorkerThread(runnableObj);
    }

    public synchronized void trimCache(ARDocViewManager docViewManagerExcluded) {
        if (_arViewer != null)
            _arViewer.trimCache(docViewManagerExcluded);
    }
}
