/*
 * Singleton that hands out the PDF back end and holds a task scheduler. getPdfLibrary chooses
 * MuPdfLibrary or TetraPdfLibrary from PdfUtils.enableMuPDF on each call. Each holder class builds
 * its library on first access, so a back end is not built until it is chosen. The injection
 * adapter sets _backgroundExecutor and then calls initTaskScheduler; until then the scheduler is
 * null.
 */
package com.prirerex.Android.pdf;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.utils.PdfUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {

    @Inject
    BackgroundExecutor _backgroundExecutor;
    PrioritizedTaskScheduler<Integer, ListenableFutureTask<Boolean>> _taskScheduler = null;

    @Inject
    public PdfManager(){
    }

    /**
     * Called by the injection adapter once _backgroundExecutor is set.
     */
    void initTaskScheduler(){
        _taskScheduler = new PrioritizedTaskScheduler<Integer, ListenableFutureTask<Boolean>>(_backgroundExecutor, 1);
    }

    public PdfLibrary getPdfLibrary(){
        return PdfUtils.enableMuPDF?MuPdfLibraryHolder.muPdfLibraryInstance:TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }

    /**
     * The JVM runs class initialization once, on first access, and serializes it, so the library
     * is created once even under concurrent calls.
     */
    private static class TetraPdfLibraryHolder {
        public static final TetraPdfLibrary
                tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
    }

    private static class MuPdfLibraryHolder {
        public static final MuPdfLibrary
                muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
    }
}
