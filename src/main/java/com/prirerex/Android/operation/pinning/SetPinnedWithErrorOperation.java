/*
 * Records PINNED_WITH_ERROR on a filtered collection and persists it, doing nothing when that
 * state is already set. PinCollectionOperationList's failure handler writes this state for an
 * unrecoverable DistributionException. Its set-in-progress step treats the state like NONE, so a
 * later pin retries.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedWithErrorOperation(FilteredCollection collection)
    {
        super(true);
        this._collection = collection;
        this._collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The guard checks only PINNED_WITH_ERROR, so the state is set from any other state.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
        {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
