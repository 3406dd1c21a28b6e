/*
 * Presents a filtered view of another chunk list by wrapping each of its chunks in a
 * FilteredPagedChunk built with the shared visibility map and signal factory. The wrappers are
 * kept in a list plus two maps keyed by chunk id. They are created lazily on the first access
 * through filterChunks, then kept in step by handlers that the constructor subscribes to the
 * wrapped list's added, removed and merged signals; each handler re-dispatches the matching
 * wrapper on this object's own signals. loadAt and mergeChunkIfOverlapped delegate to the wrapped
 * list and translate between wrapped and unwrapped chunks by id.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.collectionview.controller.LoadAtTarget;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilteredCollectionChunks implements IChunkList {

    /**
     * Wrapper for each chunk, keyed by chunk id; lookups throughout use the id of the unfiltered
     * chunk.
     */
    private Map<Integer, FilteredPagedChunk> _filteredChunkIdMap = new HashMap<Integer, FilteredPagedChunk>();
    /**
     * The unfiltered chunk behind each wrapper, under the same id, added and removed together with
     * the filtered entry.
     */
    private Map<Integer, ISignalingPagedChunk> _unfilteredChunkIdMap = new HashMap<Integer, ISignalingPagedChunk>();

    private final IChunkList _unfilteredList;
    private final Map<String, Boolean> _visibilityMap;
    private final SignalFactory _signalFactory;

    private ArrayList<ISignalingPagedChunk> _filteredChunks = new ArrayList<ISignalingPagedChunk>();
    /**
     * Set once, under the _filteredChunks monitor, when the initial wrapping starts; later calls
     * to filterChunks return without doing anything.
     */
    private boolean _hasFiltered = false;

    public FilteredCollectionChunks(IChunkList chunks, Map<String, Boolean> visibilityMap, SignalFactory signalFactory) {
        _unfilteredList = chunks;
        _visibilityMap = visibilityMap;
        _signalFactory = signalFactory;

        // The own signals are created before subscribing, because the handlers dispatch on them as
        // soon as the wrapped list fires.
        _chunkMergedSignal = _signalFactory.createSignal();
        _chunkAddedSignal = _signalFactory.createSignal();
        _chunkRemovedSignal = _signalFactory.createSignal();

        _unfilteredList.getChunkMergedSignal().add(_chunkMergedHandler);
        _unfilteredList.getChunkAddedSignal().add(_chunkAddedHandler);
        _unfilteredList.getChunkRemovedSignal().add(_chunkRemovedHandler);
    }

    // Wraps the unfiltered chunks once, on first access.
    private void filterChunks() {
        // _hasFiltered is set before the loop because addNewChunk calls filterChunks again on the
        // same thread; the monitor is reentrant, and the flag makes that nested call return at
        // once instead of recursing.
        synchronized (_filteredChunks) {
            if (!_hasFiltered) {
                _hasFiltered = true;

                List<ISignalingPagedChunk> chunkList = _unfilteredList.getChunks();
                for (ISignalingPagedChunk chunk : chunkList) {
                    addNewChunk(chunk);
                }
            }
        }
    }

    /**
     * Returns the wrapper for the chunk's id, creating one if needed. filterChunks runs first so
     * the initial wrapping always precedes an incremental add. A chunk whose id is already present
     * is not wrapped again: the existing wrapper is returned with a warning.
     */
    private ISignalingPagedChunk addNewChunk(ISignalingPagedChunk chunk) {
        synchronized (_filteredChunks) {
            filterChunks();

            ISignalingPagedChunk result;
            if (_filteredChunkIdMap.containsKey(chunk.getId())) {
                DpsLog.w(DpsLogCategory.FILTERED_COLLECTIONS, "Attempting to re-add a chunk in a FilteredCollection: %d", chunk.getId());

                result = _filteredChunkIdMap.get(chunk.getId());
            } else {
                FilteredPagedChunk newChunk = new FilteredPagedChunk(chunk, _visibilityMap, _signalFactory);
                result = newChunk;

                _filteredChunks.add(result);
                _filteredChunkIdMap.put(newChunk.getId(), newChunk);
                _unfilteredChunkIdMap.put(chunk.getId(), chunk);
            }

            return result;
        }
    }

    /**
     * Drops the wrapper and the unfiltered entry for the chunk's id and returns the removed
     * wrapper; an unknown id is logged as an error and yields null.
     */
    private ISignalingPagedChunk removeChunk(ISignalingPagedChunk chunk) {
        synchronized (_filteredChunks) {
            filterChunks();

            ISignalingPagedChunk result;
            if (_filteredChunkIdMap.containsKey(chunk.getId())) {
                result = _filteredChunkIdMap.get(chunk.getId());

                _filteredChunks.remove(result);
                _filteredChunkIdMap.remove(chunk.getId());
                _unfilteredChunkIdMap.remove(chunk.getId());
            } else {
                DpsLog.e(DpsLogCategory.FILTERED_COLLECTIONS, "Attempting to remove a non-existent chunk in a FilteredCollection: %d", chunk.getId());

                result = null;
            }

            return result;
        }
    }

    /**
     * Returns the live list, not a copy, so callers must already hold the _filteredChunks monitor.
     */
    private ArrayList<ISignalingPagedChunk> getChunksInternal() {
        filterChunks();
        return _filteredChunks;
    }

    @Override
    public List<ISignalingPagedChunk> getChunks() {
        synchronized (_filteredChunks) {
            // A copy is returned so callers can iterate after the monitor is released while
            // handlers keep changing the list.
            return new ArrayList<ISignalingPagedChunk>(getChunksInternal());
        }
    }

    @Override
    public ISignalingPagedChunk getLeadingChunk() {
        synchronized (_filteredChunks) {
            for (ISignalingPagedChunk chunk : getChunksInternal()) {
                // The first wrapper in list order with no previous page counts as leading; when
                // the list is empty or every chunk has a previous page, the result is null.
                if (chunk.getPrevPage() == null) {
                    return chunk;
                }
            }
            return null;
        }
    }

    @Override
    public ISignalingPagedChunk loadAt(LoadAtTarget loadOption) throws Throwable {
        ISignalingPagedChunk chunk = _unfilteredList.loadAt(loadOption);

        ISignalingPagedChunk result;
        // The wrapper is found only if the added handler has already wrapped the chunk the wrapped
        // list returned; otherwise the error is logged and null is returned.
        if (_filteredChunkIdMap.containsKey(chunk.getId())) {
            result = _filteredChunkIdMap.get(chunk.getId());
        } else {
            DpsLog.e(DpsLogCategory.FILTERED_COLLECTIONS, "Failed to find a chunk in a FilteredCollection: %d", chunk.getId());

            result = null;
        }

        return result;
    }

    @Override
    public void mergeChunkIfOverlapped(PagedChunkUpdater chunkUpdater) {
        ISignalingPagedChunk chunk = chunkUpdater.thisChunk;
        try {
            if (!_filteredChunkIdMap.containsKey(chunk.getId())) {
                DpsLog.e(DpsLogCategory.FILTERED_COLLECTIONS, "Failed to find a chunk in a FilteredCollection: %d", chunk.getId());
                return;
            }

            // The unfiltered PagedChunk is read back from the database, using the id converted to
            // a string, and passed on with the caller's loadOption so the wrapped list performs
            // the merge; a database failure is logged and the merge is skipped.
            PagedChunk unfilteredChunk = PagedChunk.getDao().queryForId("" + chunk.getId());
            PagedChunkUpdater unfilteredChunkUpdater = new PagedChunkUpdater(unfilteredChunk, chunkUpdater.loadOption);

            _unfilteredList.mergeChunkIfOverlapped(unfilteredChunkUpdater);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Could not find unfiltered version of PagedChunk");
        }
    }

    /**
     * Maps a chunk to its wrapper by id, or to null with an error log when the id is unknown.
     */
    private FilteredPagedChunk getChunk(ISignalingPagedChunk chunk) {
        if (_filteredChunkIdMap.containsKey(chunk.getId())) {
            return _filteredChunkIdMap.get(chunk.getId());
        } else {
            DpsLog.e(DpsLogCategory.FILTERED_COLLECTIONS, "Failed to find a chunk in a FilteredCollection: %d", chunk.getId());
        }
        return null;
    }

    private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;
    private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
    private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;

    @Override
    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() { return _chunkMergedSignal; }

    @Override
    public Signal<ISignalingPagedChunk> getChunkAddedSignal() { return _chunkAddedSignal; }

    @Override
    public Signal<ISignalingPagedChunk> getChunkRemovedSignal() { return _chunkRemovedSignal; }

    /**
     * Only logs an error; the update is neither applied nor forwarded.
     */
    @Override public void handleUpdate(PagedChunkUpdater updater) {
        DpsLog.e(DpsLogCategory.CHUNKS, "FilteredCollectionChunks.handleUpdate is called but not implemented");
    }

    private Signal.Handler<ISignalingPagedChunk> _chunkAddedHandler = new Signal.Handler<ISignalingPagedChunk>() {
        @Override
        public void onDispatch(ISignalingPagedChunk data) {
            // Ids already wrapped are ignored, so a repeated add signal does not fire a second
            // added signal for the same chunk.
            if (!_filteredChunkIdMap.containsKey(data.getId())) {
                _chunkAddedSignal.dispatch(addNewChunk(data));
            }
        }
    };

    private Signal.Handler<ISignalingPagedChunk> _chunkRemovedHandler = new Signal.Handler<ISignalingPagedChunk>() {
        @Override
        public void onDispatch(ISignalingPagedChunk data) {
            // Only known ids are removed, so removeChunk's null branch is never reached from this
            // handler.
            if (_filteredChunkIdMap.containsKey(data.getId())) {
                _chunkRemovedSignal.dispatch(removeChunk(data));
            }
        }
    };

    private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> data) {
            // The merge change's old and new values are cast to chunks and mapped to their
            // wrappers; either can be null if its id is unknown. They are re-dispatched as a
            // "chunkMerge" change with this object as the source.
            ISignalingPagedChunk oldValue = (ISignalingPagedChunk) data.getOldValue();
            ISignalingPagedChunk newValue = (ISignalingPagedChunk) data.getNewValue();

            FilteredPagedChunk oldMapped = getChunk(oldValue);
            FilteredPagedChunk newMapped = getChunk(newValue);

            _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(FilteredCollectionChunks.this,
                    "chunkMerge",
                    oldMapped,
                    newMapped,
                    FilteredCollectionChunks.this));
        }
    };
}
