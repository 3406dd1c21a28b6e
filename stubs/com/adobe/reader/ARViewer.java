// Stand-in for the second PDF renderer's viewer (com.adobe.reader), which no registry serves here.
// Only made after JNIInitializer.ensureInit, which the stand-in refuses; it renders nothing.
package com.adobe.reader;

import android.content.Context;

import com.prirerex.Android.pdf.TetraPdfLibrary;

public class ARViewer {
    public ARViewer(Context context, TetraPdfLibrary library) {
    }

    public void postToWorkerThread(Runnable runnable) {
    }

    public void trimCache(ARDocViewManager excluded) {
    }
}
