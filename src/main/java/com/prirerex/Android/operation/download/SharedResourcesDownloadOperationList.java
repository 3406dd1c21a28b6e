/*
 * Prepares a dynamic content item's shared resources in four steps that the base OperationList
 * runs from the item array: fetch the manifest JSON, parse it, download the resources that are not
 * installed, then set the resources on the content. All four steps skip themselves for sideloaded
 * content, and the last two also skip during a prefetch. The third step's check fills the two
 * resource lists and registers a purge blocker for each chosen resource. That step's submit hands
 * the to-download list to a bucket, and triggerCompletion releases every blocker whether or not
 * completion succeeds.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationList extends OperationList {

    /**
     * Every resource chosen by the download check, installed or not. Each holds a purge blocker
     * until completion, and the list also serves as the lock for both lists.
     */
    private final List<SharedResource> _sharedResources = new ArrayList<SharedResource>();
    /**
     * Only the chosen resources that are not yet installed. This same list object is handed to the
     * download bucket.
     */
    private final List<SharedResource> _sharedResourcesToDownload = new ArrayList<SharedResource>();

    @Inject
    OperationFactory _operationFactory;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @Inject
    NetworkUtils _networkUtils;

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    /**
     * When true, the download and set-resources steps are skipped, leaving only the manifest fetch
     * and parse.
     */
    private final boolean _isPrefetch;

    public SharedResourcesDownloadOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
                                                FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
    }

    /**
     * The third item's check reads getManifestJson() without a null test, so it relies on the
     * first two items having left a parsed manifest on the content.
     */
    @Override
    protected OperationListItem[] getItems() {
        OperationListItem[] items = new OperationListItem[]{
                new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        // Fetches the manifest unless the content is sideloaded or its
                        // SHARED_RESOURCE_OBJECTS part is already downloaded.
                        return !_dynamicContent.isSideloaded() && !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception {
                        Operation op = _operationFactory.createManifestJsonDownloadOperation(_dynamicContent, _collectionElement.getCollection());
                        op.start();
                        return op;
                    }
                },

                new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        if (_dynamicContent.isSideloaded())
                            return false;

                        // Parsing is skipped only when a manifest exists, its map size equals the
                        // content's resource count, and no update is due. For example, 3 entries
                        // and 3 resources with no update due skip the parse; 3 entries and 2
                        // resources force it.
                        if (_dynamicContent.getManifestJson() != null
                                && _dynamicContent.getManifestJson().sharedResourcesMap.size() == _dynamicContent.getSharedResources().size()) {
                            if (!_sharedResourceUtils.shouldTrySharedResourceUpdate(_dynamicContent))
                                return false;
                        }
                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                        // The parse operation comes from the content and may already exist, so it
                        // is resumed rather than started.
                        Operation op = _dynamicContent.getOrCreateManifestJsonParseOperation(_collectionElement);
                        op.resume();
                        return op;
                    }
                },

                new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        if (_dynamicContent.isSideloaded() || _isPrefetch)
                            return false;

                        // Network state is read once before the loop, so every resource in this
                        // pass uses the same answer.
                        boolean isOnline = _networkUtils.isOnline();

                        // Holds the lock while both lists are filled, so getSharedResources and
                        // triggerCompletion never see them half built.
                        synchronized (_sharedResources) {
                            for (DynamicContentSharedResource dcsr : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
                                UnversionedReference<SharedResource> through = dcsr.getSharedResource();
                                SharedResource current = through.getCurrent();
                                SharedResource latest = through.getLatest();
                                // Online, the latest version is always chosen. Offline, with
                                // latest missing but current installed, current is used and
                                // nothing is downloaded. Offline with both missing, latest is
                                // chosen and queued for download.
                                SharedResource toDownload = latest;
                                // Offline: keep using the installed current version instead of the missing latest one
                                if (!isOnline && !latest.isInstalled() && current.isInstalled())
                                    toDownload = current;

                                // Every chosen resource gets a blocker, installed ones included,
                                // so a purge cannot remove it while this list runs.
                                _purgeManager.registerPurgeBlocker(toDownload, SharedResourcesDownloadOperationList.this, false);
                                if (!toDownload.isInstalled())
                                    _sharedResourcesToDownload.add(toDownload);

                                _sharedResources.add(toDownload);
                            }
                            // True only when at least one chosen resource still needs downloading.
                            return !_sharedResourcesToDownload.isEmpty();
                        }
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                        // Receives the list filled by the check above, so that check must have run
                        // first.
                        Operation op = _operationFactory.createSharedResourcesDownloadOperationBucket(_collectionElement.getCollection(),
                                _dynamicContent, _sharedResourcesToDownload, _progressListener);
                        op.start();
                        return op;
                    }
                },

                new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        if (_dynamicContent.isSideloaded() || _isPrefetch)
                            return false;

                        // Skipped if the content already has its SHARED_RESOURCE_OBJECTS part.
                        if (_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS))
                            return false;

                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception {
                        Operation op = _operationFactory.createSetSharedResourcesOperation(_dynamicContent);
                        op.start();
                        return op;
                    }
                },


        };
        return items;
    }

    /**
     * Returns the internal list itself. The lock covers only reading the reference, not the
     * caller's later use of the list.
     */
    public List<SharedResource> getSharedResources() {
        synchronized (_sharedResources) {
            return _sharedResources;
        }
    }

    @Override
    protected void triggerCompletion() throws OperationException {
        // The finally block releases the purge blockers even when the base completion throws an
        // OperationException.
        try {
            super.triggerCompletion();
        } finally {
            synchronized (_sharedResources) {
                for (SharedResource sharedResource : _sharedResources) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // Uses the content id, the same description that the download bucket uses.
        return _dynamicContent.getId();
    }
}
