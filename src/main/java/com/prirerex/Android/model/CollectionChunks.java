/*
 * Keeps one collection's paged chunks of elements in a list sorted by each chunk's first sort
 * value. The list is loaded lazily from the database and grows when chunks are created from server
 * descriptors, element lists or the local cache. addChunkSorted keeps the order and fires the
 * added signal. loadAt finds or creates the chunk for a requested article or collection.
 * mergeChunkIfOverlapped stitches an updated chunk with a neighbour whose sort values overlap and
 * records the absorbed chunk in the updater; handleUpdate then signals, removes and unpersists it.
 * Serialization writes only the collection id and resolves back through the collection.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.collectionview.controller.LoadAt;
import com.prirerex.Android.collectionview.controller.LoadAt.ArticleTarget;
import com.prirerex.Android.collectionview.controller.LoadAt.CollectionTarget;
import com.prirerex.Android.collectionview.controller.LoadAtTarget;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.entitlement.EntitlementHelper.TokenResponse;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.helpers.CollectionDependencyHelper;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk.LoadMoreOption;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ExceptionUtils;
import com.prirerex.Android.utils.HttpUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Only _collectionId survives serialization; the injected services and the signals exist only on
 * instances built through the constructor and then member-injected.
 */
public class CollectionChunks implements IChunkList, Serializable {

    private static final long serialVersionUID = 1L;

    @Inject EntityFactory              _entityFactory;
    @Inject HttpUtils                  _httpUtils;
    @Inject SettingsService            _settingsService;
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject DatabaseUtils              _databaseUtils;
    @Inject ExceptionUtils             _exceptionUtils;
    @Inject CollectionDependencyHelper _helper;
    @Inject EntitlementHelper _entitlementHelper;
    
    /**
     * This is static because the signal field initializers below call it during construction,
     * before member injection can run. If it is still null then, constructing an instance throws
     * NullPointerException.
     */
    @Inject static SignalFactory _signalFactory;

    /**
     * _collectionId is the persistent identity; _collection is a cache that getCollection reloads
     * by this id whenever it is null.
     */
    private String                  _collectionId          = null;
    private Collection              _collection            = null;
    /**
     * addChunkSorted keeps this list ordered by ascending first-element sort value. It is empty
     * until the first getChunksInternal call loads it from the database.
     */
    private final LinkedList<ISignalingPagedChunk> _chunks         = new LinkedList<ISignalingPagedChunk>();
    /**
     * Guards _chunks and its lazy load. Nested calls such as getChunks into getChunksInternal, or
     * mergeChunkIfOverlapped into addChunkSorted, re-enter this monitor, which Java monitors
     * allow.
     */
    private final Object _chunksLock = new Object();
    /**
     * getAndSet flips this on the first load attempt even if the query then fails, so a failed
     * load is not retried.
     */
    private final AtomicBoolean           _hasLoadedChunks       = new AtomicBoolean(false);
    private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal   = _signalFactory.createSignal();
    private final SignalFactory.SignalImpl<ISignalingPagedChunk>           _chunkAddedSignal    = _signalFactory.createSignal();
    private final SignalFactory.SignalImpl<ISignalingPagedChunk>           _chunkRemovedSignal  = _signalFactory.createSignal();

    /**
     * collection must be non-null, since its id is read at once.
     */
    public CollectionChunks(Collection collection) {
        _collection = collection;
        _collectionId = _collection.getId();
    }

    /**
     * The new chunk is inserted into the sorted list, and the added signal is dispatched, before
     * it is returned.
     */
    public PagedChunk createPagedChunk(ElementsDescriptor desc) {
        PagedChunk chunk;
        chunk = _entityFactory.createSignalingChunk(this, desc);
        addChunkSorted(chunk);
        return chunk;
    }

    public PagedChunk createPagedChunk(List<CollectionElement> elements) {
        PagedChunk chunk;
        chunk = _entityFactory.createSignalingChunk(this, elements);
        addChunkSorted(chunk);
        return chunk;
    }

    /**
     * Returns the live list, not a copy, so callers must hold _chunksLock while iterating. On the
     * first call it queries the stored chunks for this collection and inserts each through
     * addChunkSorted. That dispatches the added signal once per loaded chunk.
     */
    private LinkedList<ISignalingPagedChunk> getChunksInternal() {
        synchronized (_chunksLock) {
            if (!_hasLoadedChunks.getAndSet(true)) {
                // Lock order here is _chunksLock, then Collection.DATABASE_LOCK inside
                // getCollection, then PagedChunk.DATABASE_LOCK; the collection lock is released
                // before the chunk lock is taken.
                Collection collection = getCollection();
                synchronized (PagedChunk.DATABASE_LOCK) {
                    try {
                        // Rows come back in ascending id order and are matched on the collection's
                        // foreign column.
                        List<PagedChunk> chunks = PagedChunk.getDao().queryBuilder().orderBy("id",true).where().eq("collectionId", collection).query();
                        if (chunks != null) {
                            for (PagedChunk chunk : chunks) {
                                // _chunks is passed explicitly so this insert does not go through
                                // getChunksInternal again.
                                addChunkSorted(chunk, _chunks);
                            }
                        }
                    } catch (SQLException e) {
                        // After a failure the list stays as far as it got, usually empty, and
                        // _hasLoadedChunks stays true.
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionChunk for Collection: %s", this._collectionId);
                    }
                }
            }
        }
        return _chunks;
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate without locking. Later
     * inserts and merges do not show in it.
     */
    public List<ISignalingPagedChunk> getChunks() {
        synchronized (_chunksLock) {
            LinkedList<ISignalingPagedChunk> chunks = getChunksInternal();
            return new ArrayList<ISignalingPagedChunk>(chunks);
        }
    }

    /**
     * Walks the sorted list and returns the first chunk with no previous-page link, or null if
     * every chunk has one. Merged-away chunks carry "deprecated" as their previous page, so they
     * never qualify.
     */
    public ISignalingPagedChunk getLeadingChunk() {
        synchronized (_chunksLock) {
            Iterator<ISignalingPagedChunk> sortedChunksIt = getChunksInternal().iterator();
            while (sortedChunksIt.hasNext()) {
                ISignalingPagedChunk chunk = sortedChunksIt.next();
                if (chunk.getPrevPage() == null) {
                    return chunk;
                }
            }
            return null;
        }
    }

    /**
     * Checks, locks and checks again, so concurrent callers load the collection once. A failed
     * query leaves it null, and the next call tries again. After deserialization it is always null
     * at first, so the first call loads it.
     */
    public Collection getCollection() {
        if (_collection == null) {
            synchronized (Collection.DATABASE_LOCK) {
                if (_collection == null) {
                    try {
                        _collection = Collection.getDao().queryForId(_collectionId);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection: %s", this._collectionId);
                    }
                }
            }
        }
        return _collection;
    }

    /**
     * Chooses the lookup by target type and returns null when nothing is found or the type matches
     * no branch. Exceptions from findElement, getEntity or loadFromLocalCache propagate, for
     * example a DistributionException with NOT_FOUND.
     */
    public ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable {
        ISignalingPagedChunk chunk = null;
        if (LoadAt.Type.LOAD_VIA_FIND_ELEMENT == loadAtTarget.type) {
            // A chunk already in memory that holds the named article or collection is reused
            // without any request.
            chunk = findChunk(loadAtTarget.target);
            if (null == chunk) {
                EntityType type = EntityType.parse(loadAtTarget.target.type.name);
                String findElementPath = _httpUtils.createFindElementHref(getCollection(),
                        type, loadAtTarget.target.name);
                ElementsDescriptor elementsDescriptor = findElement(findElementPath,
                        getCollection());
                // A null descriptor leaves chunk null, and nothing is added.
                if (elementsDescriptor != null) {
                    chunk = createPagedChunk(elementsDescriptor);
                }
            }
        }
        else if (LoadAt.Type.LOAD_VIA_GET_ENTITY == loadAtTarget.type) {
            EntityType type = EntityType.parse(loadAtTarget.target.type.name);
            String entityPath = _httpUtils
                    .createGetEntityHref(type, loadAtTarget.target.name,
                            _settingsService.getSegmentName());
            // A fetched entity becomes a new one-element chunk through
            // createPagedChunk(ContentDescriptor).
            ContentDescriptor contentDescriptor = getEntity(entityPath, loadAtTarget);
            if (contentDescriptor != null) {
                chunk = createPagedChunk(contentDescriptor);
            }
        }
        else if (LoadAt.Type.LOAD_VIA_LOCAL_CACHE == loadAtTarget.type) {
            // This branch never yields null: loadFromLocalCache throws instead when the content is
            // missing.
            chunk = loadFromLocalCache(loadAtTarget);
        }
        
        return chunk;
    }

    /**
     * Finds thisChunk's neighbours in the sorted list, then checks for overlap. PREV checks only
     * the previous chunk, NEXT only the next, and INIT both. The previous chunk overlaps when its
     * last sort value is at least thisChunk's first; the next overlaps when its first is at most
     * thisChunk's last. Only the updater's fields record a merge; list removal happens later in
     * handleUpdate.
     */
    public void mergeChunkIfOverlapped(PagedChunkUpdater chunkUpdater) {
        final LoadMoreOption option = chunkUpdater.loadOption;
        final ISignalingPagedChunk thisChunk = chunkUpdater.thisChunk;
        ISignalingPagedChunk prevChunk = null, currChunk = null, nextChunk = null;

        synchronized (_chunksLock) {
            boolean foundMatchingChunk = false;
            // Reads _chunks directly, so it sees only chunks already loaded or added, and it
            // triggers no lazy load.
            ListIterator<ISignalingPagedChunk> sortedChunksIt = _chunks.listIterator();
            while (sortedChunksIt.hasNext()) {
                // prevChunk trails one step behind, so at the match it holds the immediate
                // predecessor, or null when thisChunk is first.
                prevChunk = currChunk;
                currChunk = sortedChunksIt.next();
                if (currChunk == thisChunk) {
                    foundMatchingChunk = true;
                    if (sortedChunksIt.hasNext()) {
                        nextChunk = sortedChunksIt.next();
                    }
                    break;
                }
            }

            if (LoadMoreOption.INIT == option) {
                if (foundMatchingChunk) {
                    // Move the current updated chunk to the appropriate sort order
                    _chunks.remove(thisChunk);
                    addChunkSorted(thisChunk);
                    // See if we need to merge per load more direction
                    sortedChunksIt = _chunks.listIterator();
                    currChunk = null;
                    while (sortedChunksIt.hasNext()) {
                        prevChunk = currChunk;
                        currChunk = sortedChunksIt.next();
                        if (currChunk == thisChunk) {
                            if (sortedChunksIt.hasNext()) {
                                nextChunk = sortedChunksIt.next();
                            } else {
                                // Reset explicitly, because nextChunk may still hold the value
                                // from the first scan.
                                nextChunk = null;
                            }
                            break;
                        }
                    }
                }
                else {
                    // Look for the chunk where this one might fit
                    String firstSortValueInNewChunk = thisChunk.getElements().getFirst().getSortValue();
                    sortedChunksIt = _chunks.listIterator();
                    currChunk = null;
                    while (sortedChunksIt.hasNext()) {
                        prevChunk = currChunk;
                        currChunk = sortedChunksIt.next();
                        String firstSortValueInCurrentChunk = currChunk.getElements().getFirst().getSortValue();
                        // Stops at the first chunk that starts later. With chunks starting "a",
                        // "m" and "t" and a new chunk starting "p", "t" becomes next and "m"
                        // becomes prev. The new chunk is not inserted here; handleUpdate adds it.
                        if (firstSortValueInCurrentChunk.compareTo(firstSortValueInNewChunk) > 0) {
                            nextChunk = currChunk;
                            break;
                        }
                    }
                    // No chunk starts later, so the new chunk would go last, and the final chunk
                    // becomes prev. With an empty list both stay null.
                    if (null == nextChunk) {
                        prevChunk = currChunk;
                    }
                }
            }
            // Merge based on the load option
            if (null != prevChunk && (LoadMoreOption.PREV == option || LoadMoreOption.INIT == option)) {
                // Does the prev chunk overlap this one?
                String lastSortValueInPrevChunk = prevChunk.getElements().getLast().getSortValue();
                String firstSortValueInCurrentChunk = thisChunk.getElements().getFirst().getSortValue();
                // For example, if prev ends at "c" and thisChunk starts at "b", then
                // "c".compareTo("b") is positive and the chunks are merged. A null last sort value
                // skips the merge.
                if (lastSortValueInPrevChunk != null && lastSortValueInPrevChunk.compareTo(firstSortValueInCurrentChunk) >= 0) {
                    // thisChunk receives prev's elements at its front, and prev is recorded in
                    // chunkUpdater.prevChunkMerged.
                    mergePreviousChunkIntoNextChunk(
                    		(PagedChunk) prevChunk, 
                    		(PagedChunk) thisChunk, 
                    		chunkUpdater);
                }
            }
            if (null != nextChunk && (LoadMoreOption.NEXT == option || LoadMoreOption.INIT == option)) {
                // Does the next chunk overlap this one?
                String firstSortValueInNextChunk = nextChunk.getElements().getFirst().getSortValue();
                String lastSortValueInCurrentChunk = thisChunk.getElements().getLast().getSortValue();
                // If thisChunk ends at "k" and next starts at "k", the comparison is 0, which
                // counts as overlap.
                if (firstSortValueInNextChunk != null && firstSortValueInNextChunk.compareTo(lastSortValueInCurrentChunk) <= 0) {
                    // thisChunk receives next's elements at its end, and next is recorded in
                    // chunkUpdater.nextChunkMerged.
                    mergeNextChunkIntoPreviousChunk(
                    		(PagedChunk) nextChunk, 
                    		(PagedChunk) thisChunk, 
                    		chunkUpdater);
                }
            }
        }
    }

    /**
     * Applies what mergeChunkIfOverlapped decided. An INIT chunk is inserted, which does nothing
     * if it is already present. Each absorbed chunk is announced with a "chunkMerge" change from
     * the absorbed chunk to thisChunk while it is still listed, then it is removed, which fires
     * the removed signal, and deleted from the database.
     */
    public void handleUpdate(PagedChunkUpdater updater) {
        if(LoadMoreOption.INIT == updater.loadOption){
            addChunkSorted(updater.thisChunk);    
        }
        if (updater.prevChunkMerged != null) {
            _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(this, "chunkMerge", updater.prevChunkMerged, updater.thisChunk, this));
            removeChunk(updater.prevChunkMerged);
            // A failed unpersist is only logged; the chunk is already out of the in-memory list.
            try {
                ((PagedChunk)updater.prevChunkMerged).unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", updater.prevChunkMerged.getId());
            }
        }
        if (updater.nextChunkMerged != null) {
            _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(this, "chunkMerge", updater.nextChunkMerged, updater.thisChunk, this));
            removeChunk(updater.nextChunkMerged);
            try {
                ((PagedChunk)updater.nextChunkMerged).unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", updater.nextChunkMerged.getId());
            }
        }
    }

    /**
     * Stitching needs an exact match: the element in nextChunk whose sort value equals
     * previousChunk's last. That element and everything before it are dropped as overlap,
     * previousChunk's elements are prepended, and all elements are renumbered. Example: prev
     * [a,b,c] and next [b,c,d,e] match at c; b and c are removed, leaving [d,e]; the result is
     * [a,b,c,d,e] with indexes 0 to 4. Without a match nothing changes and no merge is recorded.
     */
    private void mergePreviousChunkIntoNextChunk(PagedChunk previousChunk, PagedChunk nextChunk, PagedChunkUpdater status) {
        DpsLog.d(DpsLogCategory.CHUNKS, "mergePreviousChunkIntoNextChunk - previousChunk:%s, nextChunk:%s", previousChunk, nextChunk);

        synchronized(_chunksLock) {
            boolean stitchElementFound = false;
            String sortValueToMatch = previousChunk.getElements().getLast().getSortValue();
            LinkedList<CollectionElement> nextElementList = nextChunk.getElements();
            ListIterator<CollectionElement> nextElementsIt = nextElementList.listIterator();
            while (nextElementsIt.hasNext()) {
                CollectionElement element = nextElementsIt.next();
                if (element.getSortValue().compareTo(sortValueToMatch) == 0) {
                    stitchElementFound = true;
                    break;
                }
            }
            
            if (!stitchElementFound) {
                return;
            }
            
            // Make sure the previously loaded overlapping elements are no longer in the database
            List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();
            // The iterator sits just after the matched element, so walking backward removes the
            // match and every earlier element.
            while (nextElementsIt.hasPrevious()) {
                CollectionElement element = nextElementsIt.previous();
                overlappedElementList.add(element);
                nextElementsIt.remove();
            }
            // The dropped elements are deleted from the database in one batch before prev's
            // elements are moved in.
            _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);
            
            LinkedList<CollectionElement> previousElementList = previousChunk.getElements();
            // Iterating prev in reverse while calling addFirst keeps prev's original order at the
            // front.
            Iterator<CollectionElement> prevElementsIt = previousElementList.descendingIterator();
            while (prevElementsIt.hasNext()) {
                CollectionElement element = prevElementsIt.next();
                nextElementList.addFirst(element);  // Add to the next chunk
            }
            // Every element, moved or not, is pointed at the surviving chunk and given a fresh
            // index starting at 0.
            int index = 0;
            for (CollectionElement element : nextElementList) {
                element.setChunkId(nextChunk.getId());
                element.setIndex(index++);
            }
            // Refresh the viewable elements of the merged chunk
            nextChunk.updateViewableElementsList();
            
            // The merged chunk takes over prev's backward link, so paging before it continues
            // where prev left off.
            nextChunk.setPrevPage(previousChunk.getPrevPage());
            // Mark the merged chunk's next and prev pages as "deprecated"
            previousChunk.setPrevPage("deprecated");
            previousChunk.setNextPage("deprecated");

            // Stores the whole merged list, including the moved elements with their new chunk id
            // and indexes.
            _databaseUtils.persistCollectionElementsInBatch(nextElementList);
        }
        // Set outside the lock and only after a successful stitch, because the early return skips
        // it.
        status.prevChunkMerged = previousChunk;
    }

    /**
     * Mirror of mergePreviousChunkIntoNextChunk. It finds the element in previousChunk whose sort
     * value equals nextChunk's first, drops that element and everything after it, appends
     * nextChunk's elements and renumbers. Example: prev [a,b,c,d] and next [c,d,e] match at c; c
     * and d are removed, leaving [a,b]; the result is [a,b,c,d,e].
     */
    private void mergeNextChunkIntoPreviousChunk(PagedChunk nextChunk, PagedChunk previousChunk, PagedChunkUpdater status) {
        DpsLog.d(DpsLogCategory.CHUNKS, "mergeNextChunkIntoPreviousChunk - nextChunk:%s, previousChunk:%s", nextChunk, previousChunk);

        synchronized(_chunksLock) {
            boolean stitchElementFound = false;
            String sortValueToMatch = nextChunk.getElements().getFirst().getSortValue();
            LinkedList<CollectionElement> prevElementList = previousChunk.getElements();
            ListIterator<CollectionElement> prevElementsIt = prevElementList.listIterator();
            while (prevElementsIt.hasNext()) {
                CollectionElement element = prevElementsIt.next();
                if (element.getSortValue().compareTo(sortValueToMatch) == 0) {
                    stitchElementFound = true;
                    break;
                }
            }
            
            if (!stitchElementFound) {
                return;
            }

            // Make sure the previously loaded overlapping elements are no longer in the database
            List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();
            // next() already returned the match, so stepping back one lets the loop below remove
            // the match as well as all later elements.
            prevElementsIt.previous();  // Back up one element
            while (prevElementsIt.hasNext()) {
                CollectionElement element = prevElementsIt.next();
                overlappedElementList.add(element);
                prevElementsIt.remove();
            }
            _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);
            
            LinkedList<CollectionElement> nextElementsList = nextChunk.getElements();
            Iterator<CollectionElement> nextElementsIt = nextElementsList.iterator();
            while (nextElementsIt.hasNext()) {
                CollectionElement element = nextElementsIt.next();
                // Forward iteration with addLast keeps nextChunk's order after the kept elements.
                prevElementList.addLast(element);
            }
            int index = 0;
            for (CollectionElement element : prevElementList) {
                element.setChunkId(previousChunk.getId());
                element.setIndex(index++);
            }
            // Refresh the viewable elements of the merged chunk
            previousChunk.updateViewableElementsList();
            
            // The merged chunk takes over next's forward link, so later pages continue from where
            // next ended.
            previousChunk.setNextPage(nextChunk.getNextPage());
            // Mark the merged chunk's next and prev pages as "deprecated"
            nextChunk.setPrevPage("deprecated");
            nextChunk.setNextPage("deprecated");

            _databaseUtils.persistCollectionElementsInBatch(prevElementList);
        }

        status.nextChunkMerged = nextChunk;
    }

    /**
     * The lock covers only the list change; the removed signal is dispatched after the lock is
     * released.
     */
    private void removeChunk(ISignalingPagedChunk chunk) {
        synchronized (_chunksLock) {
            _chunks.remove(chunk);
        }
        _chunkRemovedSignal.dispatch(chunk);
    }


    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
        return _chunkMergedSignal;
    }

    public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
        return _chunkAddedSignal;
    }

    public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
        return _chunkRemovedSignal;
    }

    /**
     * Writes a version long and the collection id, nothing else. readObject must read them back in
     * the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{
        out.writeLong(serialVersionUID);
        out.writeObject(_collectionId);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        // The version value is read and discarded without a check.
        in.readLong();
        _collectionId = (String)in.readObject();
    }

    /**
     * Field initializers and injection do not run on deserialization, so the read instance stands
     * for the live chunk list of the collection its id names.
     */
    private Object readResolve() {
        // _collection is null after readObject, so getCollection loads it from the database by the
        // id just read.
        return getCollection().getChunks();
    }
    
    /**
     * Going through getChunksInternal forces the lazy load before the insert.
     */
    private void addChunkSorted(ISignalingPagedChunk newChunk){
        addChunkSorted(newChunk, getChunksInternal());
    }
    
    /**
     * An identical object is ignored, and an empty list simply appends. Otherwise it counts in i
     * the chunks that start earlier or have no sort value, and inserts before the first chunk that
     * starts later. Example: for first values "a", "c", "e" and a new chunk "d", i reaches 2 and
     * "d" goes in at index 2. An equal first value with the same element count counts as a
     * duplicate and returns without a signal.
     */
    private void addChunkSorted(ISignalingPagedChunk newChunk, LinkedList<ISignalingPagedChunk> chunks) {
        synchronized (_chunksLock) {
            if (chunks.contains(newChunk)) {
                return;
            }
            if (chunks.isEmpty()) {
                DpsLog.d(DpsLogCategory.CHUNKS, "Internal chunks are empty. Adding chunk %s", newChunk);
                chunks.add(newChunk);
            } else {
                int i = 0;
                boolean added = false;
                LinkedList<CollectionElement> newChunkElements = newChunk.getElements();
                // A new chunk with no elements, or with a null first sort value, skips the scan,
                // so added stays false and i stays 0.
                if (!newChunkElements.isEmpty() && newChunkElements.getFirst().getSortValue() != null) {
                    final String newSortValue;
                    newSortValue = newChunkElements.getFirst().getSortValue();
                    for (ISignalingPagedChunk chunk : chunks) {
                        LinkedList<CollectionElement> elements = chunk.getElements();
                        if (!elements.isEmpty() && elements.getFirst().getSortValue() != null) {
                            String currentSortValue = elements.getFirst().getSortValue();
                            int val = currentSortValue.compareTo(newSortValue);
                            if (val > 0) {
                                // currentSortValue is greater, so the new chunk goes before this one
                                DpsLog.d(DpsLogCategory.CHUNKS, "Adding chunk at chunk index %d. %s", i,
                                        newChunk);
                                chunks.add(i, newChunk);
                                added = true;
                                break;
                            }
                            else  if (val < 0) {
                                // Only chunks that start earlier advance i. An equal chunk with a
                                // different size does not, so with "a", "c", "e" a new "c" is
                                // inserted at index 1, before the existing "c".
                                i++;
                            }
                            else {
                                // same sort value; treat it as already added when the element counts match
                                if(newChunk.getElements().size() == chunk.getElements().size()) {
                                    DpsLog.w(DpsLogCategory.CHUNKS, "Chunk is already added. %s", newChunk);
                                    return;
                                }
                            }
                        }
                        else {
                            // Chunks with no elements or no sort value are stepped over but still
                            // counted.
                            i++;
                        }
                    }
                }
                // Reached when no chunk starts later. After a full scan with no equal values, i
                // equals the list size, so the chunk goes last.
                if (!added) {
                    DpsLog.d(DpsLogCategory.CHUNKS, "Adding chunk to the end of the chunk list. %s", newChunk);
                    chunks.add(i, newChunk);
                }
            }
        }

        // Dispatched outside the synchronized block, and only after an insert; both early returns
        // skip it.
        _chunkAddedSignal.dispatch(newChunk);
    }
    
    /**
     * A linear scan over every element of every chunk in sorted order. The first chunk that holds
     * an Article (for ARTICLE) or a Collection (for VIEW) with exactly the target name wins. Other
     * target types never match.
     */
    private ISignalingPagedChunk findChunk(LoadAt.Target target) {
        synchronized (_chunksLock) {
            for (ISignalingPagedChunk chunk : getChunksInternal()) {
                LinkedList<CollectionElement> list = chunk.getElements();
                for (CollectionElement element : list) {
                    ContentElement<?> content = element.getContentElement();
                    if (((target.type == LoadAt.TargetType.ARTICLE && content instanceof Article)
                            || (target.type == LoadAt.TargetType.VIEW && content instanceof Collection))
                            && content.getName() != null && content.getName().equals(target.name)) {
                        return chunk;
                    }
                }
            }

            return null;
        }
    }
    

    /**
     * Makes one GET request to the delivery URL with the entitlement headers. Product ids are
     * looked up only for article targets; otherwise the list stays empty. A 404 becomes NOT_FOUND
     * and any other failure status BAD_RESPONSE, both as DistributionException. The body is always
     * closed. The result is null if the target is neither a collection nor an article.
     */
    private ContentDescriptor getEntity(String entityPath, LoadAtTarget entityTarget) throws Throwable {
        ContentDescriptor contentDesc = null;
        Request request = null;
    	List<String> productIds = new ArrayList<String>();

		try {
			if (entityTarget.target instanceof ArticleTarget) {
				productIds = _entitlementHelper.getArticleProductIds(entityTarget.target.name);
			}
			
	        DpsLog.d(DpsLogCategory.CHUNKS, "Loading via GetEntity around element \"%s\"", entityPath);
	        Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
	        requestBuilder.url(_settingsService.createDeliveryUrl(entityPath));
	        _entitlementHelper.addGetEntityHeaders(requestBuilder, productIds);
	        // Taken before the request is sent; it is passed with the response's Date header time
	        // to convert the token expiration.
	        long requestTimestampMillis = System.currentTimeMillis();

            request = requestBuilder.build();
	        Response response = _httpUtils.getHttpClient().newCall(request).execute();
	        ResponseBody body = response.body();
	        try {
	        	if (!response.isSuccessful()) {
	        		if (response.code() == 404) {
	        			throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Http request failed", new IOException(),
	        					request == null ? null : request.url().toString(), response.code());
	        		}
	        		else {
	        			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Http request failed", new IOException(),
	        					request == null ? null : request.url().toString(), response.code());
	        		}
	        	}

	        	if (entityTarget.target instanceof CollectionTarget) {
	        		contentDesc = _entityParser.parseCollection(body.byteStream());
		        }
		        else if (entityTarget.target instanceof ArticleTarget) {
		        	contentDesc = _entityParser.parseArticle(body.byteStream());
		        	// The descriptor keeps the same product ids that were sent as headers.
		        	contentDesc.productIds = productIds;
		        }
		        
		        _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(contentDesc,
		        		requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(response));
	        }
	        finally {
	        	if (body != null) {
	        		body.close();
	        	}
	        }
        }
        catch (IOException e) {
        	// I/O failures from the call or from reading the body are rethrown in the form
        	// ExceptionUtils returns.
        	throw _exceptionUtils.convertIOException(e);
        } catch (EntityDeliveryServiceParserException e) {
            // Parse failures become PARSE_ERROR with the request URL and -1 as the status.
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                    "EntityDeliveryServiceParserException when parsing a page from a paged collection", e,
                    request.url().toString(), -1);
        }

        return contentDesc;
    }
    
    /**
     * The request goes through EntitlementHelper, which returns the HTTP response together with
     * the request URL. Only a successful response is parsed. Failure statuses map to NOT_FOUND or
     * BAD_RESPONSE as in getEntity, and the body is closed in every case.
     */
    private ElementsDescriptor findElement(String elementPath, Collection parentCollection) throws Throwable {
        ElementsDescriptor elementsDesc = null;
        TokenResponse response = null;

		try {
            DpsLog.d(DpsLogCategory.CHUNKS, "Loading via FindElement around element \"%s\"", elementPath);
            String url = _settingsService.createDeliveryUrl(elementPath);
            response = _entitlementHelper.performMetadataHttpRequest(url, parentCollection, VersionedEntityMimeTypes.VIEW_ELEMENTS);

			ResponseBody body = response.response.body();
			try {
				if(response.response.isSuccessful()) {
					elementsDesc = _entityParser.parseElements(body.byteStream());
				}
				else {
					if (response.response.code() == 404) {
						throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Http request failed", new IOException(),
									response.requestUrl, response.response.code());
		        	}
					else {
						throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Http request failed", new IOException(),
								response.requestUrl, response.response.code());
					}
				}
			}
			finally {
				if (body != null) {
	        		body.close();
	        	}		
			}
        }
        catch (IOException e) {
        	throw _exceptionUtils.convertIOException(e);
        } catch (EntityDeliveryServiceParserException e) {
            // response is set here, because parsing only starts after the request returned.
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                    "EntityDeliveryServiceParserException when parsing a page from a paged collection", e,
                    response.requestUrl, -1);
        }

        return elementsDesc;
    }
    
    /**
     * Builds a one-element chunk for a fetched entity. For a collection descriptor, dependencies
     * are updated first, with failures only logged, and the filtered collection is fetched or
     * created. An article is fetched or created. Any other descriptor, including null, is logged
     * and yields null. The element takes the descriptor's sort value, so the chunk is ordered
     * among the others.
     */
    private ISignalingPagedChunk createPagedChunk(ContentDescriptor desc) {

        ContentElement contentElement;
        PagedChunk chunk = null;
		List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();
        if (desc instanceof CollectionDescriptor) {
            // Update the collection's dependencies
			try {
				_helper.updateDependencies((CollectionDescriptor)desc, null, false, true);
			} catch (Exception e) {
				DpsLog.e(DpsLogCategory.CHUNKS, e, "Failed to update Collection dependencies.");
			}
			
			contentElement = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) desc);
        }
        else if (desc instanceof ArticleDescriptor) {
            contentElement = _entityFactory.getOrCreateArticle((ArticleDescriptor) desc);
        }
        else {
            DpsLog.e(DpsLogCategory.CHUNKS, "CollectionChunks.createPagedChunk: invalid ContentDescriptor %s", desc == null ? null : desc.getClass().getSimpleName());
            return chunk;
        }

        CollectionElement collectionElement = _entityFactory.createCollectionElement(
                getCollection(),
                contentElement,
                0, 0, 
                desc.sortValue,
                null);
        
        // A persist failure does not stop the chunk from being built and added.
        try {
        	// Ensure that the data is persisted in the database
            contentElement.persist();
			collectionElement.persist();
		} catch (Exception e) {
			// Persisting is best effort; failures are ignored
		}
        collectionElementsAdded.add(collectionElement);

        chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);
        // The chunk is added, and its signal dispatched, before it is persisted, so listeners see
        // it even if persisting fails.
        addChunkSorted(chunk);
        try {
            chunk.persist();
        } catch (SQLException e) {
            // A failed chunk persist is only logged; the chunk is still returned.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
        }
        
        return chunk;
    }
    
    /**
     * Builds a one-element chunk from the newest stored article or collection with the target's
     * name. An unsupported target type is logged and ends in the not-found exception below. The
     * element has a null sort value, so addChunkSorted skips its ordering scan. Only the
     * collection element is persisted here, not the content element.
     */
    private PagedChunk loadFromLocalCache(LoadAtTarget loadAtTarget) throws Throwable  {
        ContentElement contentElement = null;
		List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();
        if (loadAtTarget.target instanceof ArticleTarget) {
        	contentElement = _databaseUtils.getLatestArticleByName(loadAtTarget.target.name);
        }
        else if (loadAtTarget.target instanceof CollectionTarget) {
        	contentElement = _databaseUtils.getLatestCollectionByName(loadAtTarget.target.name);
        } 
        else {
            DpsLog.e(DpsLogCategory.CHUNKS, "CollectionChunks.loadFromLocalCache: invalid load target type %s", loadAtTarget.target);
        }
 
        if (contentElement == null) {
            // Thrown with NOT_FOUND, no cause, no URL and -1 as the status.
            throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Content is not in local cache", null, null, -1);
        }
        
    	CollectionElement collectionElement = _entityFactory.createCollectionElement(
                getCollection(),
                contentElement,
                0, 0,
                null,
                null);
    	try {
    		// Ensure that the data is persisted in the database
			collectionElement.persist();
		} catch (Exception e) {
			// Persisting is best effort; failures are ignored
		}
    	collectionElementsAdded.add(collectionElement);

        PagedChunk chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);
        // Added and signalled before persisting, as in createPagedChunk; a failed persist below is
        // only logged.
        addChunkSorted(chunk);
        try {
            chunk.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
        }
        
        return chunk;
    }
}
