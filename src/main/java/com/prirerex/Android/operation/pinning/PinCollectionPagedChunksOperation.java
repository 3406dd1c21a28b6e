/*
 * Makes sure every page of a collection's leading chunk is loaded, asking the collection for the
 * next page until the chunk reports itself complete. A collection with no leading chunk yet is
 * refreshed first. doWork blocks on each refresh or load through waitFor, which turns a failed
 * sub-operation into a thrown error, so this operation fails too. The constructor flags the
 * operation as cancelable and pausable.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

public class PinCollectionPagedChunksOperation extends Operation<OperationProgress>
{
    private final Collection _collection;
    private final String _collectionId;

    public PinCollectionPagedChunksOperation(Collection collection)
    {
        super(false);
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();

        // A collection that has not been opened yet has no page: its refresh (the one under way,
        // if any) brings the first.
        if (leadingChunk == null)
        {
            waitFor(_collection.refresh(), "Failed to load the first page of collection ");
            leadingChunk = _collection.getLeadingChunk();
        }

        // The chunk is fetched again from the collection after each load, and the loop ends only
        // on isComplete. Example: if each page adds 20 of 45 elements, the sizes run 20/45, 40/45,
        // 45/45, so two pages are fetched.
        while (!leadingChunk.isComplete())
        {
            // Called once per page, before the next fetch is requested.
            checkForInterruption();

            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);

            CollectionLoadMoreElementsOperation op = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            waitFor(op, "Failed to fetch the next page of collection ");

            leadingChunk = _collection.getLeadingChunk();
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
    }

    private void waitFor(Operation<?> op, String failure) throws Throwable
    {
        op.waitForCompletion();

        // Any other end state returns normally, and the caller carries on.
        if (op.getState() == OperationState.FAILED)
        {
            // The operation's own throwable is rethrown when present. Otherwise a generic exception
            // naming the collection is thrown.
            Throwable exception = op.getThrowable();
            if (exception != null)
            {
                throw exception;
            }
            else
            {
                throw new Exception(failure + _collectionId);
            }
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
