// Stand-in for the second PDF renderer's application state (com.adobe.reader), which no registry
// serves here. Only reached after JNIInitializer.ensureInit, which the stand-in refuses.
package com.adobe.reader;

import android.content.Context;

public final class ARApp {
    public static final class BitmapPool {
        public void onNewPDFDocument() {
        }
    }

    private static final BitmapPool _bitmapPool = new BitmapPool();

    private ARApp() {
    }

    public static void init(Context context) {
    }

    public static BitmapPool getBitmapPool() {
        return _bitmapPool;
    }
}
