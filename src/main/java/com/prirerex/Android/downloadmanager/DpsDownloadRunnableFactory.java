/*
 * Singleton factory that DpsDownloadManager uses to build each DpsDownloadRunnable; it passes the
 * manager along with every other argument unchanged.
 */
package com.prirerex.Android.downloadmanager;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.utils.NameValuePair;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadRunnableFactory {
    @Inject
    public DpsDownloadRunnableFactory() {
    }

    public DpsDownloadRunnable createRunnable(DpsDownloadManager downloadManager, URL from, File temp, File to,
            String MD5Data, List<NameValuePair> headers, Entity entity,
            Collection parentCollection, boolean wantedThumb) {

        // Nothing is checked here; createDownload has already rejected a null URL, temp file or
        // destination.
        return new DpsDownloadRunnable(downloadManager, from, temp, to, MD5Data, headers, entity, parentCollection, wantedThumb);
    }
}
