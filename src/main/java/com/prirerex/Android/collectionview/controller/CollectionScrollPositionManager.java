package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ChunkElementsAddedData;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.IChunkList;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager to update / set scroll position of a collection element or a bag.
 */
public class CollectionScrollPositionManager {
	
    // Set while the screen rotates so that the existing scroll positions are not reset.
    public static boolean IS_ROTATING = false;

	/**
	 * Only the public setters and the pinning handler replace this after construction; readers
	 * outside the lock may see an older position.
	 */
	private final CollectionElement _collectionElement;
	private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;
	private CollectionScrollPosition _scrollPosition = null;
	private final ScrollPositionManagerMode _managerMode;
	
	/**
	 * Mode options for the scroll position manager.
	 * <ul>
	 * <li>COLLECTION_FRAGMENT mode is used on the root collection of a collection fragment.</li>
	 * <li>PINNING is for managing the pinned elements, where scroll positions are taken from the collection element.</li>
	 * </ul>
	 *
	 */
	public enum ScrollPositionManagerMode {
		COLLECTION_FRAGMENT,
		PINNING
	}
	
	/**
	 * Constructs a new CollectionScrollPositionManager on a CollectionElement. The construction process will attempt to load
	 * any previously stored scroll positions on the collection element.
	 * Outside of pinning mode the resulting scroll position is set on the collection element and persisted.
	 *
	 * @param collectionElement - The host collection element of the bag.
	 * @param elementCollection - The root of the collection.
	 * @param mode - The mode of operation.
	 * @param signalFactory - The signal factory to use for creating the scroll-changed signal.
     * @param bDirectOpenTo - Flag used to indicate that we are directly opening this collection.
	 */
	public CollectionScrollPositionManager(final CollectionElement collectionElement, final Collection elementCollection, final ScrollPositionManagerMode mode, final SignalFactory signalFactory, final boolean bDirectOpenTo) {
		// Handlers are registered here and must be removed through onDestroy, which looks up the
		// root collection from this element.
		_collectionElement = collectionElement;
		_managerMode = mode;
		_scrollChangedSignal = signalFactory.createSignal();
		
		String tileId = null;
		ISignalingPagedChunk visibleChunk = null;
		ArrayList<CollectionElement> visibleElemList = null;
		int visibleIndex = 0;
		final IChunkList elemsChunkList = elementCollection.getChunks();
		// The merge handler is attached before any lookup so a merge can move the elements-added
		// listener to the surviving chunk.
		elemsChunkList.getChunkMergedSignal().add(_chunkMergedHandler);
		
		// only attempt to load a scroll position if there is one to be loaded.
		if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
			tileId = ((CollectionScrollPosition)_collectionElement.getScrollPosition()).getFocusEntityName();
		}
		
		final boolean isPrimaryCollectionFragment = (ScrollPositionManagerMode.COLLECTION_FRAGMENT == _managerMode);
		// Stored positions are dropped only for the fragment's root collection, when reading is
		// RESET or the element has no collection.
		if (isPrimaryCollectionFragment && (Collection.ReadingPosition.RESET.equals(elementCollection.getReadingPosition()) || _collectionElement.getCollection() == null)) {
            // While rotating, the scroll positions are kept.
           if (!IS_ROTATING) {
               // Clear the scroll positions of all elements.
               for (ISignalingPagedChunk elemsChunk : elemsChunkList.getChunks()) {
                   for (CollectionElement collElem : elemsChunk.getElementsClone()) {
                       collElem.resetScrollPosition();
                   }
               }
           } else {
               // The flag is one-shot: the first fragment-mode reset after a rotation consumes it,
               // so the next reset clears positions again.
               IS_ROTATING = false;
           }
			
			// A nested collection that opens to the content view starts at the top,
			// unless it is being opened directly.
			if (!collectionElement.isTopLevelCollection() && elementCollection != null &&
			        elementCollection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW && !bDirectOpenTo) {
                // Dropping the name sends the lookup below straight to the leading chunk at index
                // 0.
                tileId = null;
			}
		}

		// attempt to find a position location. If one was not found persist a new one.
		if (tileId != null) {
			// The first chunk whose viewable list contains the name wins, and within it the first
			// matching index.
			for (ISignalingPagedChunk signalChunk : elemsChunkList.getChunks()) {
				final List<CollectionElement> list = new ArrayList<CollectionElement>(signalChunk.getViewableElements());
				for (int index = 0, length = list.size(); index < length; ++index)
				{
					if (tileId.equals(list.get(index).getContentElement().getName())) {
						visibleChunk = signalChunk;
						// The cast holds because the list was built as an ArrayList just above.
						visibleElemList = (ArrayList<CollectionElement>)list;
						visibleIndex = index;
						break;
					}
				}
				
				if (visibleChunk != null) {
					break;
				}
			}
		}		
		
		// ===== If we didn't find a valid scroll position cursor, use the beginning of the collection ===== //
		if (visibleChunk == null) {
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", tileId, elementCollection.getId());
			// If the leading chunk has no viewable elements, tileId keeps its earlier value,
			// either null or the unmatched stored name.
			visibleChunk = elementCollection.getLeadingChunk();
			visibleElemList = new ArrayList<CollectionElement>(visibleChunk.getViewableElements());
			visibleIndex = 0;
			if(visibleChunk.currentViewableSize() > 0)
				tileId = visibleChunk.getViewableElement(visibleIndex).getContentElement().getName();
		}

		// register for element addition events.
		visibleChunk.getElementsAddedSignal().add(_elementsAddedHandler);
		
		// create the base scroll focus location.
		_scrollPosition = new CollectionScrollPosition(visibleIndex, visibleIndex, visibleIndex, tileId, visibleChunk, visibleElemList); 		
		
		// The chunk's viewable list can grow after the snapshot was taken. For example, 4 elements
		// at snapshot time and 6 now remaps the focus name against all 6.
		if (visibleChunk.getViewableElements().size() > visibleElemList.size()) {
		    // More elements became viewable; recompute the position against the current list.
            _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, visibleChunk, new ArrayList<CollectionElement>(visibleChunk.getViewableElements()));
        }
		
		// In pinning mode the model owns the position and this manager only mirrors it. In the
		// other mode this manager writes the model.
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			// register for scroll position changes.
			_collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
		}
		else {
			// update the scroll position on the model.
			_collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
			_collectionElement.backgroundPersist();
		}
	}
	
	/**
	 * The positional setter. forceSetToNewScrollPosition skips list remapping, always stores
	 * newPosition, and always dispatches.
	 */
	public void setScrollPosition(final CollectionScrollPosition newPosition, final NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch, boolean forceSetToNewScrollPosition) {
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		CollectionScrollPosition newPos = newPosition;
		CollectionScrollPosition oldPos;
		boolean signalDispatch = false;
		synchronized (this) {
			oldPos = _scrollPosition; 
			
			// HACK: if the viewable element lists aren't the same object, then the
			// element array has changed and the indexes need to be re-evaluated.
			if (!forceSetToNewScrollPosition && oldPos.getViewableElements() != newPosition.getViewableElements()) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
				
				// attempt to find the new index for the previous currently focused item.
				newPos = getUpdatedScrollPositionWithFocusEntityName(newPos, oldPos.getChunk(), oldPos.getViewableElements());
			}
			
			// An equal position with no force leaves the state untouched and dispatches nothing.
			if (!oldPos.equals(newPos) || forceSetToNewScrollPosition) {
				
				//If the old and new viewable elements have different index windows, dispatch scroll signal.
				if (!oldPos.equalsIntervalIndexWindow(newPos)) {
					signalDispatch = true;
				}
				
				_scrollPosition = newPos;
			}
		}
		
		if (signalDispatch || forceSignalDispatch  || forceSetToNewScrollPosition) {
			// The model receives no descriptor. The descriptor travels only with this manager's
			// own signal.
			_collectionElement.setScrollPosition(newPos, null, forceSignalDispatch);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", oldPos, _scrollPosition, descriptor));
		}
	}
	
	 /**
     * Gets the current scroll position.
     * @return The current scroll position.
     */
    public synchronized CollectionScrollPosition getScrollPosition() {
        return _scrollPosition;
    }
	
	/**
	 * Sets the scroll position to a specific content element in the currently
	 * loaded set of tiles.    
	 * 
	 * @param contentElementId - The content element ID. If the specified content element is not found nothing happens.
	 * @param descriptor - A descriptor containing the reason for the scroll position change signal dispatch.
	 */
	void setScrollPosition(final String contentElementId, final NavigationController.ScrollDescriptor descriptor) {
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		CollectionScrollPosition oldPos, newPos;
		synchronized (this) {
			oldPos = _scrollPosition;
			
			// attempt to find the index of the content element ID
			final int newIndex = oldPos.getViewablePosition(contentElementId);
			// -1 means the name is not in the current viewable list, and the state stays
			// unchanged.
			if (newIndex == -1) {
				// element not found - warn and do nothing.
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", contentElementId);
				return;
			}
			
			// create a new object in focus at the new specified index.
			_scrollPosition = new CollectionScrollPosition(newIndex, newIndex, newIndex, contentElementId, oldPos.getChunk(), oldPos.getViewableElements()); 
			newPos = _scrollPosition;
		}
		
		if (oldPos != newPos) {

			_collectionElement.setScrollPosition(newPos, null, false);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", oldPos, newPos, descriptor));
		}
	}
	
	/**
	 * Sets the scroll position to a specific element in the currently
	 * loaded set of tiles.    
	 * 
	 * @param elem - The element.
	 * @param descriptor - A descriptor containing the reason for the scroll position change signal dispatch.
	 * @param forceSignalDispatch - Forces the scroll position change signal to be dispatched.
	 */
	public void setScrollPosition(final CollectionElement elem, final NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch) {
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		final String tileId = elem.getContentElement().getName();
		// Elements with no name cannot be found by name. Their own index is used in the current
		// list instead.
		if (tileId == null) {
            /* In the case of a label element we will have a null tile id, but we can use its
             * index instead.
             */
            int newIndex = elem.getIndex();
            CollectionScrollPosition newPos;            
            synchronized (this) {
                CollectionScrollPosition oldPos = _scrollPosition;
                // The held list is reused, so the identity check in the positional setter does not
                // remap this position.
                newPos = new CollectionScrollPosition(newIndex, newIndex, newIndex, 
                                                      null, oldPos.getChunk(), 
                                                      oldPos.getViewableElements());

            }
            this.setScrollPosition(newPos, descriptor, forceSignalDispatch, false);
            
        } else {
            this.setScrollPosition(tileId, descriptor);
        }
	}
	
	
	/**
	 * Gets the signal that is dispatched whenever the scroll position changes.
	 *
	 * @return A signal with "scrollPosition" as the property name and the old and new scroll positions as the values.
	 */
	public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
		return _scrollChangedSignal;
	}
	
	/**
	 * Rebuilds a position against another list while keeping the focus name and the window spans.
	 * For example, an old window of left 3, focus 5, right 8 becomes 8, 10, 13 when the focus name
	 * is found at 10. Spans are not clamped, so a focus found at 1 with a left span of 2 gives
	 * left -1.
	 */
	protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(final CollectionScrollPosition oldPos, final ISignalingPagedChunk chunk, final List<CollectionElement> viewableElements) {
		
		final String focusEntityName = oldPos.getFocusEntityName();
		int viewablePosition;
		CollectionScrollPosition newScrollPos;
		// Without a focus name there is nothing to search for, so the position goes to index 0.
		if (focusEntityName == null) {
			DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
			// we didn't have a previous focus position. Reset to beginning.
			newScrollPos = new CollectionScrollPosition(0, 0, 0, null, chunk, viewableElements); 
		}
		else {
			// try to find the previous focus in the new viewable list.
			viewablePosition = getViewablePosition(focusEntityName, viewableElements);
			// A focus name that is not found resets to index 0 and drops the name. Later
			// recomputations of that position then stay at the start.
			if (viewablePosition < 0 || viewablePosition >= viewableElements.size()) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
				// the position was outside the bounds.
				viewablePosition = 0;
				newScrollPos = new CollectionScrollPosition(viewablePosition, viewablePosition, viewablePosition, null, chunk, viewableElements);
			}
			else {
				// preserve the spans from before.
				final int leftSpan = oldPos.getFocusIndex() - oldPos.getLeftIndex();
				final int rightSpan = oldPos.getRightIndex() - oldPos.getFocusIndex();
				
				// create a new object in focus at the new specified index.
				newScrollPos = new CollectionScrollPosition(viewablePosition - leftSpan, viewablePosition + rightSpan, viewablePosition, oldPos.getFocusEntityName(), chunk, viewableElements); 
			}
		}
		
		return newScrollPos;
	}

	/**
	 * Returns the index of the first element with this name, or -1 when the list is empty or has
	 * no match. The name must be non-null.
	 */
	protected int getViewablePosition(final String viewableElement, final List<CollectionElement> viewableElements) {
		int index = 0;
		for (final CollectionElement elem : viewableElements) {
			if (viewableElement.equals(elem.getContentElement().getName())) {
				return index;
			}
			
			index++;
		} 
		
		return -1;
	}
	
	/**
	 * The elements-added handler is removed from the chunk held by the current position, which the
	 * merge handler keeps pointed at.
	 */
	public synchronized void onDestroy() {
		// unhook all of the event handlers.
		final Collection rootCollection = (Collection)_collectionElement.getContentElement();	
		final IChunkList elemsList = rootCollection.getChunks();
		elemsList.getChunkMergedSignal().remove(_chunkMergedHandler);

		final ISignalingPagedChunk visibleChunk = _scrollPosition.getChunk();
		visibleChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
		if (_managerMode == ScrollPositionManagerMode.PINNING) _collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);
	}

	/**
	 * When the chunk holding the position is merged into another, the elements-added listener
	 * follows it to the target chunk.
	 */
	private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
		@Override
		public void onDispatch(PropertyChange<IChunkList> e) {
			
			final ISignalingPagedChunk chunkFrom = (ISignalingPagedChunk)e.getOldValue();
			final ISignalingPagedChunk chunkTo = (ISignalingPagedChunk)e.getNewValue();
			
			synchronized (CollectionScrollPositionManager.this) {
				final CollectionScrollPosition scrollPos = _scrollPosition;
				
				// if the current chunk is "from", transfer the handler.
				if (scrollPos.getChunk() == chunkFrom) {
					scrollPos.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
					chunkTo.getElementsAddedSignal().add(_elementsAddedHandler);
					_scrollPosition = getUpdatedScrollPositionWithFocusEntityName(scrollPos, chunkTo, new ArrayList<CollectionElement>(chunkTo.getViewableElements()));
				}
			}
		}
	};

	/**
	 * The position is recomputed against the reporting chunk's current viewable list, and a
	 * dispatch follows every time, even when nothing moved. The model's stored position is not
	 * written here.
	 */
	private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
	    
		@Override
		public void onDispatch(final ChunkElementsAddedData data) {
			
			// recalculate the new scroll position index.
			CollectionScrollPosition scrollPos;
			CollectionScrollPosition oldScrollPos;
			
			synchronized (CollectionScrollPositionManager.this) {
				oldScrollPos = _scrollPosition;
				
				scrollPos = getUpdatedScrollPositionWithFocusEntityName(oldScrollPos, data.chunk, new ArrayList<CollectionElement>(data.chunk.getViewableElements()));
				_scrollPosition = scrollPos;
			}
			
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", oldScrollPos, scrollPos);
			
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", oldScrollPos, scrollPos, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
		}
	};
	
	/**
	 * Pinning mode only. Model changes are copied in and re-announced with this manager as the
	 * source.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {

		@Override
		public void onDispatch(final List<PropertyChange<CollectionElement>> e) {
			for (final PropertyChange<CollectionElement> change : e) {
				if ("scrollPosition".equals(change.getPropertyName())) {
				
					CollectionScrollPosition newScrollPos = (CollectionScrollPosition)change.getNewValue();
					
					// This return ends the whole batch, so later changes in the same list are not
					// processed.
					if (newScrollPos.getViewableElements() == null) {
						// do not notify if we don't have elements. 
						return;
					}
					
					CollectionScrollPosition oldScrollPos;
					synchronized (CollectionScrollPositionManager.this) { 
						oldScrollPos = _scrollPosition;
						_scrollPosition = newScrollPos;
					}
					
					_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(
							CollectionScrollPositionManager.this, "scrollPosition", oldScrollPos, newScrollPos, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
				}
			}
		}
		
	};
}
