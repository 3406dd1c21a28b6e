/*
 * Marks a filtered collection PINNED and persists it, skipping both the state change and the write
 * when it is already PINNED. The state is set through the collection with this operation's key and
 * the operation itself.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public class SetPinnedOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedOperation(FilteredCollection collection)
    {
        super(true);
        this._collection = collection;
        this._collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // A repeated run finds PINNED set and makes no change.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
        {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
