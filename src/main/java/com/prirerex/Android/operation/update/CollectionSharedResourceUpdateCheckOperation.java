/*
 * Runs as an operation that reads every shared resource referenced by one collection and asks the
 * operation manager to queue a separate update check for each. Resources already flagged for
 * automatic update get no check. Each request hands the manager a
 * SharedResourceUpdateCheckOperationCreator carrying the reference, the collection and the
 * factory, so the manager builds the actual check operation.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationTaskType;
import com.prirerex.Android.utils.SharedResourceUtils;

import java.util.Set;

/**
 * Checks updates of shared resources in a collection.
 * 
 */
public class CollectionSharedResourceUpdateCheckOperation extends Operation {
    
    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;
    
    public CollectionSharedResourceUpdateCheckOperation(Collection collection,
            OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils) {
        super(false);
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The set is read once when the operation runs, so resources added to the collection
        // afterwards are only covered by a later run.
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(_collection);
        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Checking for shared resource updates. Found %d shared resources in collection %s", sharedResources.size(), _collection.getId());
        for (UnversionedReference<SharedResource> reference : sharedResources) {
            // A reference whose shouldTryAutoUpdate is true is skipped, since the log message
            // treats it as already needing an update.
            if(reference.shouldTryAutoUpdate()) {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs update. Skipping update check. %s", reference.getEntityId());
                continue;
            }
            // The reference is passed as the subject of the request. The last argument is false
            // here, while the bucket variant passes true and resumes the returned operation
            // itself.
            _operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK, 
                    reference, 
                    new SharedResourceUpdateCheckOperationCreator(reference, _collection, _operationFactory), 
                    false);
        }
    }

    @Override
    public String getThreadDescription()
    {
        // The collection id is used as the thread description.
        return _collection.getId();
    }
}
