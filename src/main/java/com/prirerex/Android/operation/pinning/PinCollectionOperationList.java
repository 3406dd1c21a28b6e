/*
 * Drives the pinning of one filtered collection version as an ordered list of steps, and moves the
 * pin away from other pinned versions of the same entity. getItems first adds a clear-flag step
 * for each prior pinned version. Then come four steps for this collection: mark it in progress,
 * fetch all paged chunks, download the elements, mark it pinned. Last come unpin steps for the
 * same prior versions. Each step's check reads the collection's pin state, so the state written by
 * the first step gates the three after it. Failures of the two download steps go to onFailure,
 * which may record PINNED_WITH_ERROR.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.pinning.PinUtils;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionOperationList extends OperationList
{
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinUtils _pinUtils;
    @Inject
    PinManager _pinManager;
    @Inject
    DatabaseUtils _databaseUtils;

    private final FilteredCollection _collection;
    private final CollectionElement _collectionElement;
    private final boolean _isSilent;
    /**
     * Null until priorPinnedVersions first runs; afterwards it holds the filtered list that both
     * the clear-flag and unpin steps iterate.
     */
    private List<FilteredCollection> _priorPinnedVersions;

    public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent)
    {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    public Collection getCollection()
    {
        return _collection;
    }

    /**
     * Loads the other versions of this collection's entity once, removes those whose pin state is
     * NONE through the iterator, and caches the rest, so a second call returns the same list.
     * Example: with three other versions, one of them NONE, the list has two, and getItems adds
     * two clear-flag and two unpin steps.
     */
    private List<FilteredCollection> priorPinnedVersions()
    {
        if (_priorPinnedVersions == null)
        {
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());
            Iterator<FilteredCollection> iter = _priorPinnedVersions.iterator();
            while (iter.hasNext())
            {
                FilteredCollection priorPinnedVersion = iter.next();
                if (priorPinnedVersion.isPinStateSet(FilteredCollection.PinState.NONE))
                {
                    iter.remove();
                }
            }
        }

        return _priorPinnedVersions;
    }

    private List<OperationList.OperationListItem> clearPinFlagsOnPriorVersions()
    {
        List<OperationList.OperationListItem> operationListItems = new ArrayList<OperationList.OperationListItem>();

        for (final FilteredCollection priorVersion : priorPinnedVersions())
        {
            operationListItems.add(new OperationList.OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    // Always true, so every cached prior version gets its clear-flag step whatever
                    // its current state.
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception
                {
                    Operation<OperationProgress> clearPinOperation = priorVersion.getOrCreateClearPinFlagsOperation();
                    clearPinOperation.resume();
                    return clearPinOperation;
                }

                @Override
                public void onFailure(Operation operation) throws Exception {}
            });
        }

        return operationListItems;
    }

    private List<OperationList.OperationListItem> unpinPriorVersions()
    {
        List<OperationList.OperationListItem> operationListItems = new ArrayList<OperationList.OperationListItem>();

        for (final FilteredCollection priorVersion : priorPinnedVersions())
        {
            operationListItems.add(new OperationList.OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    // Checked when the step is asked rather than when the list is built, so a
                    // version whose state is NONE by then is skipped.
                    return !priorVersion.isPinStateSet(FilteredCollection.PinState.NONE);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception
                {
                    // Unlike the other steps, this operation comes from PinManager and is returned
                    // without being started or resumed here.
                    return _pinManager.unpinCollection(priorVersion);
                }

                @Override
                public void onFailure(Operation operation) throws Exception {}
            });
        }
        return operationListItems;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected OperationListItem[] getItems()
    {
        final OperationList.OperationListItem setPinInProgress = new OperationList.OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Only NONE and PINNED_WITH_ERROR trigger this step; an already PINNED or
                // in-progress collection skips it.
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR); //we want to retry in case of such error
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // _isSilent chooses whether SetPinInProgressOperation writes PIN_IN_PROGRESS or
                // PIN_IN_PROGRESS_SILENT; either state enables the next three steps.
                Operation<OperationProgress> setPinInProgress = _collection.getOrCreateSetPinInProgressOperation(_isSilent);
                setPinInProgress.resume();
                return setPinInProgress;
            }
        };

        final OperationList.OperationListItem downloadCollectionPagedChunks = new OperationList.OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Runs in either in-progress state. Example: a collection that starts PINNED skips
                // this step and the two after it, so only the prior-version steps can run.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation<OperationProgress> fetchPagedChunksOperation = _collection.getOrCreatePinPagedChunksOperation();
                fetchPagedChunksOperation.resume();
                return fetchPagedChunksOperation;
            }

            @Override
            public void onFailure(Operation operation) throws Exception
            {
                // Qualified call, since the item's own onFailure would otherwise shadow the outer
                // private method.
                PinCollectionOperationList.this.onFailure(operation);
            }
        };

        final OperationList.OperationListItem downloadCollectionElements = new OperationList.OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // The bucket is built from the constructor's collection element, and it is
                // started, not resumed, before being returned.
                Operation<OperationProgress> downloadCollectionElementsOperationList = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                downloadCollectionElementsOperationList.start();
                return downloadCollectionElementsOperationList;
            }

            @Override
            public void onFailure(Operation operation) throws Exception
            {
                PinCollectionOperationList.this.onFailure(operation);
            }
        };

        final OperationList.OperationListItem setPinned = new OperationList.OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Uses the same in-progress test as the download steps; with no onFailure
                // override, a failure here is not routed to the outer handler.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation<OperationProgress> setPinned = _collection.getOrCreateSetPinnedOperation();
                setPinned.resume();
                return setPinned;
            }
        };

        // Starting from the clear-flag list fixes the order: prior flags first, then this
        // version's four steps, then the unpins. An entity with no other pinned version yields
        // just the four.
        List<OperationListItem> listItems = clearPinFlagsOnPriorVersions();
        listItems.add(setPinInProgress);
        listItems.add(downloadCollectionPagedChunks);
        listItems.add(downloadCollectionElements);
        listItems.add(setPinned);
        listItems.addAll(unpinPriorVersions());

        return listItems.toArray(new OperationListItem[listItems.size()]);

    }

    /*
        Do Not unpin the collection in onFailure.
        Leave it as is leaving the possibility to
        sync or retry later
     */
    private void onFailure(Operation operation) throws Exception
    {
        // Only a DistributionException that PinUtils judges unrecoverable changes state. The
        // collection is moved to PINNED_WITH_ERROR, and this method waits for that operation so
        // the flag is persisted before it returns. Any other throwable, null included, leaves the
        // in-progress state in place. A later run of this list then skips the first step and runs
        // the download steps again.
        Throwable throwable = operation.getThrowable();

        // If the exception is recoverable - simply fail
        if (throwable instanceof DistributionException && !_pinUtils.isRecoverableException((DistributionException) throwable))
        {
            Operation setPinnedWithErrorOperation = _collection.getOrCreateSetPinnedWithErrorOperation();
            setPinnedWithErrorOperation.start();
            setPinnedWithErrorOperation.waitForCompletion();
        }
    }

    @Override
    public String getThreadDescription()
    {
        // Uses the collection's name, while the single-operation classes in this package describe
        // their thread with the id.
        return _collection.getName();
    }
}
