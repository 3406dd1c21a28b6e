/*
 * Downloads the manifest.json file of a dynamic content item through the download machinery of
 * AbstractDynamicContentDownloadOperation. doWork builds the manifest URL from the settings
 * service and stores it in _manifestJsonUrl, then hands off to the base class. startDownloads
 * reads that stored URL, so doWork must set it first. startDownloads also reports the download
 * start, and onOperationSuccess and onOperationFailure log the outcome and report it to the
 * logging service.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation {

    @Inject LoggingService _loggingService;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Stays null until doWork builds it; startDownloads depends on it.
     */
    private String _manifestJsonUrl = null;

    public ManifestJsonDownloadOperation(
            final DynamicContent dynamicContent,
            final Collection collection,
            final DpsDownloadManager downloadManager,
            final ThreadUtils threadUtils,
            final SettingsService settingsService)
            throws IOException {
        super(dynamicContent, collection, null, downloadManager, threadUtils, null, settingsService, false);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Returns no progress object, whatever downloads are pending.
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        // Checks for interruption before the URL is built or any download starts.
        checkForInterruption();

        _manifestJsonUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());
        if (_manifestJsonUrl == null) {
            // A null delivery URL stops the work here with an exception, before any download is
            // queued.
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");
        }

        // A returned base ending in /content becomes .../content/manifest.json.
        _manifestJsonUrl += "/manifest.json";
        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);

        // The start report is sent only when both the logging service and the content id are
        // present.
        if (_loggingService != null && _dynamicContentId != null) {
            new UriUtils().finishStartedReport(_dynamicContentClass, _dynamicContentId, _loggingService, _dynamicContent);
        }

        // The file is fetched as manifest.json, using the content's temp root and final root as
        // the two target directories.
        prepareAndStartDownload(_manifestJsonUrl, _dynamicContent.getTempRoot(),
                _dynamicContent.getRoot(), "manifest.json", null, true,
                _dynamicContent, _parentCollection, false);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);

        if (_loggingService != null && _dynamicContentId != null) {
            new UriUtils().finishSuccessReport(_dynamicContentClass, _dynamicContentId, _loggingService, _dynamicContent);
        }
    }

    @Override
    protected void onOperationFailure() {
        String errorDescription = "Failed manifest json download for " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorDescription);

        // Articles and dynamic banners each report their own client download-error event.
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorDescription)
                    .send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorDescription)
                    .send();
        } else {
            // Any other content type only gets an error log naming its class; no client event is
            // sent.
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }
}
