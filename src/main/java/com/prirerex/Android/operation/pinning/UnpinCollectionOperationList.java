package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * We want to/need to keep track of past unpin operations.
 * 
 * Note that theoretically, we could have multiple versions of the same collection either
 * published (and activated), or unpublished (and inactive).  If we want to make sure to
 * clean up collection pins, we need to clear every state.  If a previous version of a
 * collection was not activated, that collection would no longer be in the manifest, so there's
 * no way for a client to refresh it and unpin it.  If we don't clean up unpublished and inactive
 * versions of collections, they won't be purged by the LRU.
 * 
 *  TODO: if we simplify the desired behavior, so that only the active version of a collection
 *  is ever touched, then we could simplify a lot of this.
 */
public class UnpinCollectionOperationList extends OperationList
{
    //region Data members ------------------------------------------------------
    @Inject PinManager _pinManager;
    @Inject CollectionEvents _collectionEvents;
    
    private final FilteredCollection _collection;
    private final boolean _isUserInitiated;
    //endregion
    
    //region Constructor -------------------------------------------------------
    public UnpinCollectionOperationList(
        final FilteredCollection collection,
        final boolean isUserInitiated)
    {
        // The isUserInitiated flag only decides whether a cancelled download is reported to
        // analytics.
        _collection = collection;
        _isUserInitiated = isUserInitiated;
    }
    //endregion
    
    //region OperationList overrides -------------------------------------------
    @Override
    protected OperationListItem[] getItems()
    {
        // The pin manager will track down all versions of a collection that need to be
        // unpinned.  Including the collection that was passed in.
        final Set<FilteredCollection> collections =
            _pinManager.getCollectionVersionsThatCanBeUnpinned(_collection.getEntityId());
        
        final List<OperationListItem> listItems = new ArrayList<OperationListItem>();
        for (final FilteredCollection collection: collections)
        {
            // Versions whose pin state is already NONE are left out. If every version is already
            // unpinned, the list is empty.
            if (!collection.isPinStateSet(FilteredCollection.PinState.NONE))
            {
                // A cancellation is tracked only for user-initiated unpins of versions still
                // downloading, silent or not. It is recorded while the list is built, before any
                // unpin runs.
                if (_isUserInitiated &&
                    (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                     collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT)))
                {
                    _collectionEvents.trackDownloadTerminatedByUserCancellation(collection);
                }
                listItems.add(new OperationListItem()
                {
                    @Override
                    public boolean needsToPerformOperation()
                    {
                        // This always returns true, because the filter above has already chosen
                        // which versions need unpinning.
                        return true;
                    }
                    
                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception
                    {
                        // Each item unpins the version captured from the loop, not the collection
                        // passed to the constructor.
                        return _pinManager.unpinCollection(collection);
                    }
                });
            }
        }
        
        DpsLog.d(DpsLogCategory.PINNING, "Creating an unpin operation list with %d items for entityId=%s",
                 listItems.size(),
                 _collection.getEntityId());
        // When no version needs unpinning, this returns a zero-length array.
        return listItems.toArray(new OperationListItem[listItems.size()]);
    }
    //endregion
}
