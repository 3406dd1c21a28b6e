/*
 * Writes an in-progress pin state to a filtered collection and persists it: PIN_IN_PROGRESS_SILENT
 * when the silent flag is set, PIN_IN_PROGRESS otherwise. A collection already PINNED is left
 * unchanged, so it does not fall back into an in-progress state.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public class SetPinInProgressOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;
    private final boolean _isSilent;

    public SetPinInProgressOperation(FilteredCollection collection, boolean _isSilent)
    {
        super(true);
        this._collection = collection;
        this._collectionId = collection.getId();
        this._isSilent = _isSilent;
    }

    @Override
    protected void doWork() throws Throwable
    {
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) // We don't want to overwrite PINNED flag
        {
            FilteredCollection.PinState state;
            if (_isSilent)
            {
                state = FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT;
            }
            else
            {
                state = FilteredCollection.PinState.PIN_IN_PROGRESS;
            }

            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", state, _collectionId);
            _collection.setPinState(_key, this, state);
            // Persisting right after the state change keeps the stored copy in line with the
            // in-memory state; nothing is written when the PINNED guard skips the block.
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
