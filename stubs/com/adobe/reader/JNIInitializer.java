// Stand-in for the second PDF renderer's native loader (com.adobe.reader), which no registry serves
// here. There is no native renderer to load, so it always answers false and the app keeps to the
// MuPDF path.
package com.adobe.reader;

public final class JNIInitializer {
    private JNIInitializer() {
    }

    public static boolean ensureInit(String libraryPath) {
        return false;
    }
}
