/*
 * Lists three steps for a shared resource in order: download its manifest.json, parse it into a
 * descriptor, then download the resources it lists. Each item's needsToPerformOperation checks the
 * SharedResource's current state, so a step that is already done can be skipped. Each
 * submitOperation gets or creates the matching operation on the SharedResource, calls resume on it
 * and returns it. The array order matters, because parsing reads the file the first step saves,
 * and the resource download reads the parsed descriptor.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;

public class SharedResourceDownloadOperationList extends OperationList {
    private final DynamicContent _dynamicContent;
    private final Collection _collection;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourceDownloadOperationList(Collection collection, DynamicContent dynamicContent, SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _progressListener = progressListener;
    }

    @Override
    protected OperationListItem[] getItems() {
        // This step is needed until the JSON part is flagged, which
        // SharedResourceJsonDownloadOperation.onOperationSuccess does.
        OperationListItem jsonDownload = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _dynamicContent);
                // resume is called before the operation is returned, whether it was just created
                // or already existed.
                op.resume();
                return op;
            }
        };

        // This step depends only on whether a descriptor is in memory. A manifest that was
        // downloaded earlier is parsed again whenever the SharedResource holds no descriptor.
        OperationListItem jsonParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _sharedResource.getManifestJson() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                op.resume();
                return op;
            }
        };
        // This step is needed until the JSON_RESOURCES part is flagged, which
        // SharedResourceDownloadOperation.onOperationSuccess does.
        OperationListItem primaryDownload = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                op.resume();
                return op;
            }
        };

        // The order sets the sequence: download, then parse, then the resource download.
        return new OperationListItem[]{jsonDownload, jsonParse, primaryDownload};
    }
}
