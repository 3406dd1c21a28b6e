package com.prirerex.Android.placeholder;

import android.support.v4.app.Fragment;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * A placeholder for the download test screen: it holds the download manager and thread helpers
 * that its adapter injects, and shows nothing yet.
 */
public class TestDpsDownloadTaskFragment extends Fragment {
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DpsDownloadManager _downloadManager;

    public TestDpsDownloadTaskFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
}
