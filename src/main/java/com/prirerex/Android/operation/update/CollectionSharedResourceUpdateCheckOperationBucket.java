/*
 * Supplies the item list an OperationBucket works through so that each shared resource of one
 * collection can get an update check. getItems reads the collection's shared resources and wraps
 * each one in an anonymous item. Each item reports whether a check is needed and can submit the
 * request itself. This bucket offers no initial download progress, and its success and failure
 * hooks do nothing.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.FileListDownloadProgress;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationTaskType;
import com.prirerex.Android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Submits update checks for the Shared Resources in a collection.
 */
public class CollectionSharedResourceUpdateCheckOperationBucket extends
        OperationBucket {
    
    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;
    
    public CollectionSharedResourceUpdateCheckOperationBucket(Collection collection,
            OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils) {
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        // The resources are read on every getItems call, so each call reflects the collection's
        // contents at that moment.
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(_collection);
        List<OperationBucketItem> items = new ArrayList<OperationBucketItem>();
        // The loop variable is final so that the anonymous item can capture it, and each item
        // keeps its own reference.
        for (final UnversionedReference<SharedResource> reference : sharedResources) {
            items.add(new OperationBucketItem() {

                @Override
                public boolean needsToPerformOperation() {
                    // Uses the same skip rule as CollectionSharedResourceUpdateCheckOperation: a
                    // resource already marked for auto update needs no check.
                    return !reference.shouldTryAutoUpdate();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
                    // Unlike the per-collection operation, this request passes true as its last
                    // argument. The returned operation is then resumed here.
                    Operation op = _operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                            reference, 
                            new SharedResourceUpdateCheckOperationCreator(reference, _collection, _operationFactory),
                            true);
                    // A null result is not resumed and is returned as is, so the caller receives
                    // null.
                    if(op != null) {
                        op.resume();
                    }
                    return op;
                }
                
            });
        }
        // A collection with no shared resources yields a zero-length array.
        return items.toArray(new OperationBucketItem[items.size()]);
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        // Returning null means the bucket starts with no progress information.
        return null;
    }

    @Override
    protected void onOperationSuccess() {
    }

    @Override
    protected void onOperationFailure() {
    }
}
