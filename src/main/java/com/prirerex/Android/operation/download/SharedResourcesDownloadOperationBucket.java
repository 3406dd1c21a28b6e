/*
 * Downloads one dynamic content item's shared resources as a group, with one bucket item per
 * resource. Each item asks for work only while its resource is not installed. When an item is
 * submitted, it asks the injected factory for a download operation for that resource, starts it
 * and returns it to the base OperationBucket. The factory is set by member injection, not by the
 * constructor, so submitting an item before injection would find it null.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.FileListDownloadProgress;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket {

    /**
     * Set by the generated injection adapter after construction, and read only when an item is
     * submitted.
     */
    @Inject
    OperationFactory _operationFactory;

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    /**
     * The list is stored by reference, not copied. Entries added before getItems runs still get
     * items, and an empty list yields an empty item array.
     */
    private final List<SharedResource> _sharedResources;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourcesDownloadOperationBucket(Collection collection, DynamicContent dynamicContent,
                                                  List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResources = sharedResources;
        _progressListener = progressListener;
    }

    /**
     * Builds new items on every call. Each anonymous item captures its own resource through the
     * final loop variable, so items never share a resource.
     */
    protected OperationBucketItem[] getItems() {
        List<OperationBucketItem> itemList = new ArrayList<OperationBucketItem>();
        for (final SharedResource sharedResource : _sharedResources)
            itemList.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Checked when the base class asks, so a resource installed after the bucket
                    // was built is skipped.
                    return !sharedResource.isInstalled();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
                    Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, _dynamicContent,
                            sharedResource, _progressListener);
                    op.start();
                    return op;
                }
            });

        // Copies the list into an array of exactly its size, in the same order as the shared
        // resources.
        OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = itemList.get(i);

        return items;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    public String getThreadDescription() {
        // Uses the content id, the same description as the operation list that creates this
        // bucket.
        return _dynamicContent.getId();
    }

    @Override
    protected void onOperationSuccess() {
    }

    @Override
    protected void onOperationFailure() {
    }
}
