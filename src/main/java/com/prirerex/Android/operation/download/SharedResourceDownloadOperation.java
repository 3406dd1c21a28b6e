/*
 * Brings a shared resource's files up to date for the resources listed in its parsed manifest.
 * First it copies every file whose md5 matches a file in another stored version, then it queues a
 * download for each listed resource. startDownloads reads other versions from the database and
 * blocks each one from purging while its files are copied. It then polls the resources in priority
 * order and records each one in _validResources under its trimmed href. getOperationProgress later
 * uses that map to total the size of pending tasks. On success the JSON_RESOURCES part is flagged
 * and persisted. startDownloads expects _sharedResource.getManifestJson() to be set already.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.articlemodel.parser.ArticleReaderException;
import com.prirerex.Android.articlemodel.parser.ManifestJsonReader;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.FileListDownloadProgress;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.inject.Inject;

public class SharedResourceDownloadOperation extends FileListDownloadOperation {
    /**
     * This field is filled by the inject adapter after the object is built, so it is still null
     * inside the constructor. Only startDownloads uses it.
     */
    @Inject
    PurgeManager _purgeManager;
    private final DatabaseUtils _databaseUtils;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;
    private final SharedResource _sharedResource;
    private final String _sharedResourceId;
    /**
     * Maps a resource's trimmed href to its manifest entry. startDownloads fills it for every
     * queued resource, and getOperationProgress reads it to look up each pending file's length.
     */
    private final Map<String, Resource> _validResources = new HashMap<String, Resource>();

    public SharedResourceDownloadOperation(SharedResource sharedResource,
                                           DownloadTaskProgressListener progressListener,
                                           DpsDownloadManager downloadManager,
                                           BackgroundExecutor executor,
                                           ThreadUtils threadUtils,
                                           SettingsService settingsService,
                                           DatabaseUtils databaseUtils,
                                           FileUtils fileUtils,
                                           StreamFactory streamFactory,
                                           ManifestJsonReader manifestJsonReader
    ) throws IOException {
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, downloadManager, threadUtils, executor, settingsService);

        // Neither flag is set, and the cancel and pause overrides below only add a log line before
        // delegating to the parent class.
        _isCancelable = false;
        _isPausable = false;

        _databaseUtils = databaseUtils;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;

        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        // The shared resource is the purgeable that the downloaded and copied files belong to.
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
        super.doWork();
    }

    @Override
    protected void startDownloads() throws IOException, ArticleReaderException, SQLException {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);

        // check if we're already installed
        if (_sharedResource.isInstalled()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is already installed. Returning immediately: %s", _sharedResourceId);
            // Returns before any copying or queuing, so _validResources stays empty for an
            // installed resource.
            return;
        }

        // there are cases where we can copy part of our newly downloaded shared resource from a prior version
        String sharedResourceRoot = _sharedResource.getManifestJsonHref();
        // The trim is the href's length minus one, so a substring keeps the leading separator. For
        // example, a root href "res/v2/" (7 characters) gives 6, and "res/v2/a.png".substring(6)
        // is "/a.png".
        int hrefDestinationFrontTrim = sharedResourceRoot.length() - 1;
        Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();

        // now we move on to the files we can copy from previous shared resources

        // we get prior versions of this shared resource
        List<SharedResource> priorSharedResources = _databaseUtils.getOtherVersionSharedResources(_sharedResource);

        // we iterate through a list of all shared resources since we may have numerous past versions
        if (priorSharedResources != null && !priorSharedResources.isEmpty()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Found %d prior versions of the shared resource to copy files from: %s", priorSharedResources.size(),
                    _sharedResourceId);
            // check if any files are found in another shared resource
            boolean wasFileCopied = false;

            // for each version of this resource
            for (SharedResource priorSharedResource : priorSharedResources) {
                // Registering the blocker stops this prior version from being purged while its
                // files are read. The finally block unregisters it whether the copy succeeds or
                // throws.
                _purgeManager.registerPurgeBlocker(priorSharedResource, this, false);
                try {
                    // if the shared resource version is downloaded
                    if (priorSharedResource.isDownloaded(SharedResource.DownloadPart.JSON)) {
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Prior shared resource version %s has something downloaded. Checking for files to copy to new version. %s",
                                priorSharedResource.getLocalStorageId(), _sharedResource.getLocalStorageId());

                        // get the manifest json of the shared resource version
                        ManifestJsonDescriptor priorDescriptor = priorSharedResource.getManifestJson();

                        // if the value is already populated, this is easy and we can move on
                        if (priorDescriptor == null) {
                            // otherwise, let's try and parse the data
                            String basePath = priorSharedResource.getRoot().getAbsolutePath();
                            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse of old version of shared resource \"%s\" at path \"%s\"",
                                    priorSharedResource.getId(), basePath);
                            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
                            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
                            priorDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
                        }

                        // we create a hash map of md5 to resource as a lookup table
                        HashMap<String, Resource> priorResourceMap = new HashMap<String, Resource>();
                        for (Resource priorResource : priorDescriptor.resources.values()) {
                            // Entries are keyed by md5. If two prior resources share an md5, the
                            // one put last replaces the earlier one.
                            priorResourceMap.put(priorResource.md5, priorResource);
                        }

                        // The same length-minus-one trim is taken from the prior version's href,
                        // so source and destination paths are compared relative to their own
                        // roots.
                        int hrefSourceFrontTrim = priorSharedResource.getManifestJsonHref().length() - 1;

                        // copy matching resources from the priorSharedResource to this new one
                        final boolean fileCopied = _fileUtils.copyMatchingResourcesBetweenPurgeables(priorSharedResource, priorResourceMap, hrefSourceFrontTrim, _sharedResource, resources,
                                hrefDestinationFrontTrim);

                        // enable wasFileCopied if we were able to copy anything
                        wasFileCopied |= fileCopied;
                    }
                }
                catch (final Exception e) {
                    DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to copy files from shared resource \"%s\"", priorSharedResource.getId());
                }
                finally {
                    _purgeManager.unregisterPurgeBlocker(priorSharedResource, this, false, false);
                }
            }

            // update purgeable size
            if (wasFileCopied) {
                // The purgeable's size is recalculated once, after all versions, and only if at
                // least one copy succeeded.
                _purgeManager.updatePurgeableSize(_sharedResource);
            }
        } else {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Couldn't find any prior versions of the shared resource to copy files from: %s", _sharedResourceId);
        }

        // start the downloads in resource priority order
        PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);
        for (Resource resource = prioritizedResources.poll(); resource != null; resource = prioritizedResources.poll()) {
            // trim off the href root path and start the download
            String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
            String source = resource.href.substring(hrefDestinationFrontTrim);
            // If two resources trim to the same source, the later one replaces the earlier one in
            // the map, and only its length counts toward progress.
            _validResources.put(source, resource);
            // The file is placed under the temp root and the final root at its trimmed relative
            // path, together with its manifest md5.
            prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), source, resource.md5, true, _sharedResource, null, false);
        }
    }

    @Override
    protected boolean shouldDownload(String source) {
        // Every source is accepted, with no filtering by path.
        return true;
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() {
        // The flag is set in memory before persisting. If persist throws, the exception is only
        // logged and the in-memory flag stays set.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);
        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Adds up the manifest lengths of the pending tasks. For example, two pending tasks that
        // map to resources of length 100 and 250 give a maximum of 350. A task with no source is
        // skipped silently, and a source missing from _validResources is skipped with a warning.
        int maxProgress = 0;

        for (DpsDownloadTask task : pendingDownloads.values()) {
            String source = _taskToSourceMap.get(task);
            if (source != null) {
                Resource resource = _validResources.get(source);
                if (resource != null) {
                    maxProgress += resource.length;
                }
                else {
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
                }
            }
        }

        return new FileListDownloadProgress(maxProgress);
    }

    @Override
    public String getThreadDescription() {
        // Returns the shared resource id as the thread description, so it matches the id in this
        // class's log lines.
        return _sharedResourceId;
    }
}
