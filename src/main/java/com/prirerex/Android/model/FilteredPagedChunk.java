/*
 * Presents a filtered view of another paged chunk. Elements whose content entity id maps to false
 * in the visibility map are dropped. Every element that passes goes into one list, and those that
 * are also viewable go into a second list. The constructor filters the elements already in the
 * wrapped chunk and then subscribes to its elements-added signal. Each later batch is filtered the
 * same way and re-dispatched from this chunk's own signal, with this chunk as the source. Paging,
 * loading, ids, key checks and operations are passed straight through to the wrapped chunk.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.ModificationKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Wraps a chunk and hides elements whose entity id is mapped to false in the visibility map
public class FilteredPagedChunk implements ISignalingPagedChunk {
	
	/**
	 * Source of all elements and of every delegated call; it is public, so callers can still reach
	 * the unfiltered view.
	 */
	public final ISignalingPagedChunk _unfilteredChunk;
	/**
	 * Maps entity id to visibility. A null map, or an id with no entry, shows the element.
	 */
	private final Map<String, Boolean> _visibilityMap;
	/**
	 * Guards filterChunk so the initial elements are copied only once. The constructor sets it, so
	 * later calls only take the locks and return.
	 */
	private boolean _hasFiltered = false;
	private LinkedList<CollectionElement> _filteredElements = new LinkedList<CollectionElement>();
	/**
	 * Subset of _filteredElements whose isViewable was true when they were added, kept in the same
	 * relative order.
	 */
	private LinkedList<CollectionElement> _filteredViewableElements = new LinkedList<CollectionElement>();
	
	private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;
	/**
	 * Runs when the wrapped chunk adds elements. It takes both list locks in the same order as
	 * filterChunk, so the two paths cannot deadlock against each other. Listeners run while those
	 * locks are held. A batch is dispatched even when every new element was filtered out, carrying
	 * an empty list.
	 */
	private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
		@Override
		public void onDispatch(ChunkElementsAddedData object) {
			synchronized (_filteredElements) {
				synchronized (_filteredViewableElements) {
					_elementsAddedSignal.dispatch(addElements(object));
				}
			}
		}
	};
	
	public FilteredPagedChunk(ISignalingPagedChunk unfilteredChunk, Map<String, Boolean> visibilityMap, SignalFactory signalFactory) {
		_unfilteredChunk = unfilteredChunk;
		_visibilityMap = visibilityMap;
		_elementsAddedSignal = signalFactory.createSignal();
		// Existing elements are filtered before the handler is added, so the initial contents
		// never arrive through the signal.
		filterChunk();
		
		unfilteredChunk.getElementsAddedSignal().add(_elementsAddedHandler);
	}
	
	// Filters the elements already present in the unfiltered chunk, only once
	private void filterChunk() {
		synchronized (_filteredElements) {
			synchronized (_filteredViewableElements) {
				if (!_hasFiltered) {
					_hasFiltered = true;
					addElementsToBack(_unfilteredChunk.getElements());
				}
			}
		}
	}

	/**
	 * Keeps the batch's original location, so listeners insert the filtered batch at the same end
	 * of their view.
	 */
	private ChunkElementsAddedData addElements(ChunkElementsAddedData addedData) {
		List<CollectionElement> addedElements = null;
		if (addedData.locationAdded == ChunkElementsAddedData.LocationAdded.FRONT) {
			addedElements = addElementsToFront(addedData.elementsAdded);
		} else {
			addedElements = addElementsToBack(addedData.elementsAdded);
		}
		
		return new ChunkElementsAddedData(this, addedElements, addedData.locationAdded);
	}

	/**
	 * Walks the batch backwards and inserts each passing element at index 0, which keeps batch
	 * order ahead of the current contents. Example: a batch [a, b, c] with b hidden, added onto
	 * [x], inserts c and then a, giving [a, c, x].
	 */
	private List<CollectionElement> addElementsToFront(List<CollectionElement> elementsAdded) {
		List<CollectionElement> addedElements = new ArrayList<CollectionElement>();
		for (int i = elementsAdded.size() - 1; i >= 0; i--) {
			CollectionElement element = elementsAdded.get(i);
			String entityId = element.getContentElement().getEntityId();
			if (_visibilityMap == null || !_visibilityMap.containsKey(entityId) || _visibilityMap.get(entityId)) {
				addedElements.add(0, element);
				_filteredElements.add(0, element);
				if (element.isViewable()) {
					_filteredViewableElements.add(0, element);
				}
			}
		}
		return addedElements;
	}

	/**
	 * Appends passing elements in batch order; the constructor's initial copy also goes through
	 * here.
	 */
	private List<CollectionElement> addElementsToBack(List<CollectionElement> elementsAdded) {
		List<CollectionElement> addedElements = new ArrayList<CollectionElement>();
		for (CollectionElement element : elementsAdded) {
			String entityId = element.getContentElement().getEntityId();
			if (_visibilityMap == null || !_visibilityMap.containsKey(entityId) || _visibilityMap.get(entityId)) {
				addedElements.add(element);
				_filteredElements.add(element);
				if (element.isViewable()) {
					_filteredViewableElements.add(element);
				}
			}
		}
		return addedElements;
	}

	@Override
	public boolean isEmpty() {
		// Delegates, so the answer reflects the unfiltered elements rather than the filtered
		// lists.
		return _unfilteredChunk.isEmpty();
	}

	@Override
	public boolean isComplete() {
		return _unfilteredChunk.isComplete();
	}

	@Override
	public int totalSize() {
		filterChunk();
		
		// Once the wrapped chunk is complete, the filtered count is exact. Before that, only the
		// wrapped chunk's total is known, and it still counts elements the filter will hide.
		if (isComplete()) {
			synchronized (_filteredElements) {
				return _filteredElements.size();
			}
		} else {
			return _unfilteredChunk.totalSize();
		}
	}
	
	@Override
	public int pageSize() {
		return _unfilteredChunk.pageSize();
	}

	@Override
	public int currentSize() {
		filterChunk();
		
		synchronized (_filteredElements) {
			return _filteredElements.size();
		}
	}

	@Override
	public int currentViewableSize() {
		filterChunk();
		
		synchronized (_filteredViewableElements) {
			return _filteredViewableElements.size();
		}
	}

	@Override
	public void loadMore(ModificationKey callerKey, ISignalingPagedChunk.LoadMoreOption loadOption) throws DistributionException {
		_unfilteredChunk.loadMore(callerKey, loadOption);
	}

	@Override
	public int getId() {
		return _unfilteredChunk.getId();
	}

	@Override
	public CollectionElement getViewableElement(int index) {
		filterChunk();
		
		synchronized (_filteredViewableElements) {
			// The index refers to the filtered viewable list, not to the wrapped chunk. An
			// out-of-range index throws IndexOutOfBoundsException from LinkedList.
			return _filteredViewableElements.get(index);
		}
	}

	@Override
	public LinkedList<CollectionElement> getElements() {
		filterChunk();
		
		synchronized (_filteredElements) {
			// Returns a copy taken under the lock, so callers can iterate it while new batches
			// arrive.
			return new LinkedList<CollectionElement>(_filteredElements);
		}
	}
	
	@Override
	public List<CollectionElement> getElementsClone() {
		// getElements already returns a fresh copy, so no further copying is done.
		return getElements();
	}

	@Override
	public LinkedList<CollectionElement> getViewableElements() {
		filterChunk();
		
		synchronized (_filteredViewableElements) {
			return new LinkedList<CollectionElement>(_filteredViewableElements);
		}
	}

	@Override
	public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
		return _elementsAddedSignal;
	}

	@Override
	public String getPrevPage() {
		return _unfilteredChunk.getPrevPage();
	}

	@Override
	public String getNextPage() {
		return _unfilteredChunk.getNextPage();
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _unfilteredChunk.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_unfilteredChunk.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_unfilteredChunk.operationComplete(operation);
	}
	
	@Override
	public boolean validateKey(ModificationKey callerKey) {
		return _unfilteredChunk.validateKey(callerKey);
	}
	
	@Override
	public String toString() {
		return "[" + this.getClass().getSimpleName() +
				":" + hashCode() +
				", unfilteredChunk=" + _unfilteredChunk +
				"]";
	}

}
