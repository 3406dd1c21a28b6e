/*
 * Fetches a single file, the shared resource's manifest.json, into that resource's root through
 * the FileListDownloadOperation machinery. doWork builds the delivery URL from the manifest href
 * before calling super.doWork, so the URL is in place when startDownloads queues the file. No
 * progress is reported: getOperationProgress returns null and updateProgress does nothing. On
 * success the JSON part is flagged and persisted. Both the parse step and the copy from prior
 * versions read the file from the path this operation writes it to.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {
    private final SharedResource _sharedResource;
    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final String _sharedResourceId;
    /**
     * Stays null until doWork sets it, so startDownloads must not be reached any other way.
     */
    private String _sharedResourceJsonUrl = null;

    public SharedResourceJsonDownloadOperation(Collection collection,
                                               DynamicContent dynamicContent,
                                               SharedResource sharedResource,
                                               DpsDownloadManager downloadManager,
                                               ThreadUtils threadUtils,
                                               BackgroundExecutor executor,
                                               SettingsService settingsService) throws IOException {
        // The progress listener is passed as null, since this operation reports no progress.
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, executor, settingsService);

        // This operation can be neither cancelled nor paused.
        _isCancelable = false;
        _isPausable = false;

        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        // The full manifest href goes to createDeliveryUrl untrimmed.
        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());
        super.doWork();
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // No progress object is built, because the total size of the one file is not known here.
        return null;
    }

    /**
     * This override is empty, so progress values from the parent class are never published.
     */
    @Override
    protected void updateProgress(OperationProgress progress) {
    }

    @Override
    protected boolean shouldDownload(String source) {
        return true;
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);
        // The file is saved under the fixed name "manifest.json" with no md5 to compare.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, true, _dynamicContent, null, false);
    }

    @Override
    protected void onOperationSuccess() {
        // Once the JSON part is flagged, the list's first step is skipped next time, and this
        // version becomes eligible as a copy source for later versions.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
        try {
            // A persist failure is only logged, and the in-memory flag stays set.
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }

}
