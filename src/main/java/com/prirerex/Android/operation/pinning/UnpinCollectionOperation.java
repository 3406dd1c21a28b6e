package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.collectionview.pinning.PinUtils;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import javax.inject.Inject;

/**
 * Clears a collection's pin state, then releases the purge blockers the collection holds on each
 * of its purgeable elements and on itself.
 */
public class UnpinCollectionOperation extends Operation<OperationProgress>
{
    //region Data members ------------------------------------------------------
    @Inject PinUtils _pinUtils;
    @Inject PurgeManager _purgeManager;

    private final String _collectionId;
    private final FilteredCollection _collection;
    //endregion
    
    //region Constructor -------------------------------------------------------
    public UnpinCollectionOperation(final FilteredCollection collection)
    {
        super(true);
        _collection = collection;
        // The id is read once here, so the log line and the thread description use the value the
        // collection had at construction.
        _collectionId = collection.getId();
    }
    //endregion
    
    //region Operation overrides -----------------------------------------------
    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
        // The pin state is cleared and persisted before any blocker is released below.
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        _collection.persist();

        // We need to lock the collection somehow from being purged.  We also need to unlock it.  If
        // we don't hold a purge blocker, it's possible that a purge will happen during the purge
        // unregisters below.  We add a rolling purge blocker until after all purge blockers have
        // been removed.
        _purgeManager.addPurgeOperationBlocker(this);
        try
        {
        
        // Unregister for all shared resources and the collection itself.  
        for (final ISignalingPagedChunk chunk : _collection.getChunks().getChunks())
        {
            for (final CollectionElement element : chunk.getElements())
            {
                final ContentElement contentElement = element.getContentElement();
                // Only Purgeable elements take part in purge blocking; other element types are
                // skipped.
                if (contentElement instanceof Purgeable)
                {
                    _purgeManager.unregisterPurgeBlocker(
                        (Purgeable)contentElement,
                        _collection,
                        true,
                        false);
                }
            }
        }
        // The collection's own blocker goes last, after every element's, and while the operation
        // blocker added above is still held.
        _purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);
        }
        finally
        {
        // This must stay after every unregister call, or a purge could run between them.
        _purgeManager.removePurgeOperationBlocker(this);
        }
        
        // Dismiss the swipeable notification from the notification tray if it exists.
        _pinUtils.dismissSwipeableDownloadNotification(_collection);
    }
    
    @Override
    public String getThreadDescription()
    {
        // Threads running this operation are described by the collection id.
        return _collectionId;
    }
    //endregion
}
