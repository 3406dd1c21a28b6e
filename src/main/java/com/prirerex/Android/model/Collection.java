/*
 * Model entity for a collection of content elements, stored through ORMLite and updated from
 * parsed CollectionDescriptor values. The descriptor constructor records the settings and keeps
 * the raw layout and element descriptors. postConstruct then caches the object, builds its chunk
 * list and layout, and creates the first paged chunk. updateWith merges later descriptors under
 * the write lock and reports each changed property as a PropertyChange. Elements reaching the
 * leading chunk are filtered into Cards and laid out in a CardMatrix. The matrix is dropped when
 * the layout's cellsPerRow changes or the layout is invalidated, and initializeMatrix rebuilds it
 * later. Filtered views are cached per visibility hash.
 */
package com.prirerex.Android.model;

import android.content.Context;

import com.prirerex.Android.browseview.LayoutAlgorithm;
import com.prirerex.Android.collectionview.controller.LoadAtTarget;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.Entitlement;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.LayoutCardTemplate;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.collection.CollectionLoadElementsOperation;
import com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation;
import com.prirerex.Android.operation.refresh.CollectionRefreshOperation;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Collection extends ContentElement<Collection>
{
	/**
	 * Shared by all instances and created on the first getDao call.
	 */
	static Dao<Collection, String> _dao = null;
	/**
	 * Handed to the superclass through getDatabaseLock, in the same way this class synchronizes on
	 * Layout.DATABASE_LOCK and FilteredCollectionData.DATABASE_LOCK around their DAO calls.
	 */
	public final static Object DATABASE_LOCK = new Object();

	/**
	 * Requires the static _persistenceManager to be injected first. The DAO uses the simple class
	 * name as its table name and is reused after the first call.
	 */
	public static Dao<Collection, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(Collection.class, Collection.class.getSimpleName());
		}

		return _dao;
	}

	/**
	 * Keeps only the text after the first "::::" and before any second one, and prefixes it with
	 * "Collection::::". For example, "Filtered::::abc" gives "abc", which becomes
	 * "Collection::::abc", and "A::::b::::c" gives "Collection::::b". An id without "::::" makes
	 * index 1 out of range and throws.
	 */
	public static String getCollectionIdFromFilteredCollectionId(String filteredCollectionId)
	{
		if (filteredCollectionId == null)
		{
			return null;
		}
		String collectionId = filteredCollectionId.split("::::")[1];
		return Collection.class.getSimpleName() + "::::" + collectionId;
	}

	/**
	 * Where opening the collection leads; parseValue is the string used in descriptors.
	 */
	public static enum OpenTo
	{
		CONTENT_VIEW("contentView")
      	, BROWSE_PAGE("browsePage");

        public final String parseValue;

        private OpenTo(String parseValue)
        {
            this.parseValue = parseValue;
        }

        /**
         * Matches the descriptor string exactly, so "contentView" gives CONTENT_VIEW. Any other
         * string, including null, logs a warning and gives BROWSE_PAGE, so this never returns
         * null.
         */
        public static OpenTo parse(String parseValue)
        {
            for(OpenTo value : values())
            {
                if (value.parseValue.equals(parseValue))
                {
                    return value;
                }
            }

            DpsLog.w(DpsLogCategory.PARSING, "Found invalid OpenTo value on Collection: %s", parseValue);

            return BROWSE_PAGE;
        }

        /**
         * Yields the descriptor string rather than the constant name.
         */
        @Override
        public String toString()
        {
            return parseValue;
        }
	}

    public static enum ReadingPosition
    {
          RESET("reset")
        , RETAIN("retain");

        public final String parseValue;

        private ReadingPosition(String parseValue)
        {
            this.parseValue = parseValue;
        }

        /**
         * Same matching as OpenTo.parse, but an unknown or null value logs only at debug level and
         * falls back to RETAIN.
         */
        public static ReadingPosition parse(String parseValue)
        {
            for(ReadingPosition value : values())
            {
                if (value.parseValue.equals(parseValue))
                {
                    return value;
                }
            }

            DpsLog.d(DpsLogCategory.PARSING, "Found invalid ReadingPosition value on Collection: %s", parseValue);

            return RETAIN;
        }

        @Override
        public String toString()
        {
            return parseValue;
        }
    }

	/**
	 * Used by the injection adapter's get. _hasLoadedLayout starts false here, so the first
	 * getLayout call reloads the stored layout and attaches the layout handlers.
	 */
	public Collection()
	{
        this._allowDownload = null;
        this._isHorizontalNavigationEnabled = null;
        this._matrix = null;
        this._readingPosition = null;
        this._findElementHref = null;
        this._backgroundHref = null;
        this._openCount = 0;
        this._restrictedContentMetadataMap = null;
        this._isIssue = null;
        this._filteredCollection = new HashMap<String, FilteredCollection>();
		this._hasLoadedLayout = new AtomicBoolean(false);
        this._matrixLock = new Object();
        this._elementsAddedHandler = null;
        this._chunkMergedHandler = null;
        this._layoutLink = null;
        this._elementsDescriptor = null;
        this._layoutDescriptor = null;
        this._isSearch = false;
        this._searchKeyword = null;
		
		// The CardMatrix is sized by cells per row, so a cellsPerRow change drops it; getMatrix or
		// initializeMatrix rebuilds it with the new width.
		this._layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>()
		{
			@Override
			public void onDispatch(List<PropertyChange<Layout>> changes)
			{
				for (PropertyChange<Layout> change : changes)
				{
					if ("cellsPerRow".equals(change.getPropertyName()))
					{
						Collection.this._matrix = null;
					}
				}
			}
		};
		
		// Any invalidation of the layout drops the matrix, whatever changed.
		this._layoutInvalidateHandler = new Signal.Handler<Void>()
		{
			@Override
			public void onDispatch(Void data)
			{
				Collection.this._matrix = null;
			}
		};
	}
	
	/**
	 * Sets the same defaults as the no-argument constructor and then copies the descriptor's
	 * values. The layout and elements are only kept here as descriptors; postConstruct turns them
	 * into entities.
	 */
	public Collection(CollectionDescriptor desc)
	{
		super(desc);
        this._allowDownload = null;
        this._isHorizontalNavigationEnabled = null;
        this._matrix = null;
        this._readingPosition = null;
        this._findElementHref = null;
        this._backgroundHref = null;
        this._openCount = 0;
        this._restrictedContentMetadataMap = null;
        this._isIssue = null;
        this._filteredCollection = new HashMap<String, FilteredCollection>();
		this._hasLoadedLayout = new AtomicBoolean(false);
        this._matrixLock = new Object();
        this._elementsAddedHandler = null;
        this._chunkMergedHandler = null;
        this._layoutLink = null;
        this._elementsDescriptor = null;
        this._layoutDescriptor = null;
        this._isSearch = false;
        this._searchKeyword = null;
		
		this._layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>()
		{
			@Override
			public void onDispatch(List<PropertyChange<Layout>> changes)
			{
				for (PropertyChange<Layout> change : changes)
				{
					if ("cellsPerRow".equals(change.getPropertyName()))
					{
						Collection.this._matrix = null;
					}
				}
			}
		};
		
		this._layoutInvalidateHandler = new Signal.Handler<Void>()
		{
			@Override
			public void onDispatch(Void data)
			{
				Collection.this._matrix = null;
			}
		};
		
		this._isSearch = PrimitiveUtils.safeAssign(desc.isSearch);

        this._searchKeyword = desc.searchKeyword;
		this._allowDownload = desc.allowDownload;
        this._openTo = OpenTo.parse(desc.openTo);
        this._readingPosition = ReadingPosition.parse(desc.readingPosition);
        // A missing horizontalNavigation value means navigation is enabled.
        this._isHorizontalNavigationEnabled = desc.horizontalNavigation == null ? true : desc.horizontalNavigation.booleanValue();
		
		// Marks the layout as already handled, so getLayout skips the database reload and never
		// attaches the layout handlers for this instance.
		this._hasLoadedLayout.set(true);
        this._layoutDescriptor = desc.layout;

        if(desc.elements != null)
        {
            this._elementsDescriptor = desc.elements;
        }
		
		// findElement keeps only the href, background is wrapped as a sized image href, and the
		// layout link is kept for postConstruct to use when no full layout descriptor is given.
		if(desc.links != null)
		{
			Map<String, LinkDescriptor> links = desc.links;

			if(links.containsKey("findElement"))
			{
				this._findElementHref = links.get("findElement").href;
			}
			
			if(links.containsKey("background"))
			{
				this._backgroundHref = new DynamicSizedImageHref(links.get("background"));
			}

            if(links.containsKey("layout"))
            {
                this._layoutLink = links.get("layout");
            }
		
			// _latestVersionHref comes from the superclass and is filled from the browsePage link
			// only if it is still null after super(desc).
			if (_latestVersionHref == null && desc.links.containsKey("browsePage"))
			{
				_latestVersionHref = desc.links.get("browsePage").href;
			}
		}

        this._restrictedContentMetadataMap = desc.restrictedCollectionMap;
	}
	
	/**
	 * Order matters: the chunk list must exist before a paged chunk is added, and the layout is
	 * resolved before the inline elements become a paged chunk. The element-added hook is attached
	 * last, once a leading chunk can exist.
	 */
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// Put this Collection into the object cache directly rather than through getOrCreate...(xxx)
		try 
		{
			((ModelObjectCache) getDao().getObjectCache()).silentPut(Collection.class, getId(), this);
		} 
		catch (SQLException exception) 
		{
			// A cache failure is only logged, and the rest of postConstruct still runs.
			DpsLog.e(DpsLogCategory.DATABASE, exception, "Failed to add a Collection to the ModelObjectCache");
		}
		
		// Always replaces any chunk list already present.
		_chunks = _entityFactory.createCollectionChunks(this);
		
		// A full non-shell layout descriptor wins. A shell or missing descriptor falls back to the
		// layout link, and with neither the layout stays null.
		if(_layout == null)
        {
            if(_layoutDescriptor != null && !_layoutDescriptor.isShell)
            {
                _layout = _entityFactory.getOrCreateLayout(_layoutDescriptor);
            }
            else if(_layoutLink != null)
            {
                _layout = _entityFactory.getOrCreateLayout(_entityParser.linkToLayoutDescriptor(_layoutLink));
            }
        }
		
		// A paged chunk is only made when the descriptor actually carries an element list.
		if(_elementsDescriptor != null)
        {
            if(_elementsDescriptor != null && _elementsDescriptor.elements != null)
            {
                this._chunks.createPagedChunk(_elementsDescriptor);
            }
        }

       createElementAddedSignal();       
	}

    /**
     * Each handler is added once, guarded by its null check, so repeated calls from postConstruct,
     * initializeMatrix and updateElementsAddedSignalToNewChunk add no duplicates. Shell
     * collections get none. The element handler needs a leading chunk, so while there is none it
     * is left for a later call.
     */
    protected void createElementAddedSignal()
    {
        if(!isShell())
        {
            if(_elementsAddedHandler == null && getLeadingChunk() != null)
            {
                _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
                {
                    @Override
                    public void onDispatch(ChunkElementsAddedData data)
                    {
                        Collection.this.loadCardsIntoMatrix(data);
                    }
                };

                // Elements added to the leading chunk go straight to loadCardsIntoMatrix.
                this.getLeadingChunk().getElementsAddedSignal().add(_elementsAddedHandler);
            }

            if(_chunkMergedHandler == null && getChunks() != null)
            {
                _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
                {
                    @Override
                    public void onDispatch(PropertyChange<IChunkList> data)
                    {
                        Collection.this.updateElementsAddedSignalToNewChunk(data);
                    }
                };

                // When chunks merge, updateElementsAddedSignalToNewChunk moves the element handler
                // to the new leading chunk.
                this.getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
            }
        }
    }

	@Override
	public String getType()
	{
		return Collection.class.getSimpleName();
	}
	
	/**
	 * Throws IllegalArgumentException before locking if the descriptor is not a
	 * CollectionDescriptor. The write lock covers the whole merge, and the superclass's changes
	 * come first in the list. For each field, a null value in the descriptor keeps the current
	 * value, and only a differing value records a PropertyChange with old and new values. For
	 * example, stored readingPosition RETAIN and descriptor "reset" adds a readingPosition change
	 * from RETAIN to RESET.
	 */
	@Override
	public List<PropertyChange<Collection>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal)
	{	
		if (!(desc instanceof CollectionDescriptor))
		{
			throw new IllegalArgumentException("You must provide an CollectionDescriptor to update a Collection");
		}
		
		CollectionDescriptor colDesc = (CollectionDescriptor)desc;
		_writeLock.lock();
		try
		{
			List<PropertyChange<Collection>> changes = super.updateWith(key, caller, desc, suppressChangeSignal);

			if (colDesc.openTo != null)
			{
                OpenTo newValue = OpenTo.parse(colDesc.openTo);

                if(newValue != null && !newValue.equals(_openTo))
                {
                    changes.add(new PropertyChange<Collection>(this, "openTo", this._openTo, newValue, caller));
                    _openTo = newValue;
                }
			}

			if ((colDesc.allowDownload != null) && (_allowDownload != colDesc.allowDownload))
			{
				changes.add(new PropertyChange<Collection>(this, "allowDownload", this._allowDownload, colDesc.allowDownload, caller));
				_allowDownload = colDesc.allowDownload;
			}

            if(colDesc.horizontalNavigation != null)
            {
                boolean newIsHorizontalNavEnabled = colDesc.horizontalNavigation.booleanValue();

                if(newIsHorizontalNavEnabled != this._isHorizontalNavigationEnabled)
                {
                    changes.add(new PropertyChange<Collection>(this, "horizontalNavigation", this._isHorizontalNavigationEnabled, newIsHorizontalNavEnabled, caller));
                    this._isHorizontalNavigationEnabled = newIsHorizontalNavEnabled;
                }
            }
			
			if (colDesc.readingPosition != null)
			{
                ReadingPosition newValue = ReadingPosition.parse(colDesc.readingPosition);
				
                if(newValue != null && !newValue.equals(_readingPosition))
                {
                    changes.add(new PropertyChange<Collection>(this, "readingPosition", this._readingPosition, newValue, caller));
                    this._readingPosition = newValue;
                }
			}

			// The restricted entries and the product ids that unlock them: what the visibility
			// service is asked about.
			if (colDesc.restrictedCollectionMap != null && !colDesc.restrictedCollectionMap.equals(_restrictedContentMetadataMap))
			{
				changes.add(new PropertyChange<Collection>(this, "restrictedContentMetadataMap", this._restrictedContentMetadataMap, colDesc.restrictedCollectionMap, caller));
				this._restrictedContentMetadataMap = colDesc.restrictedCollectionMap;
			}
		
			// Inline layout: the factory's layout is compared with equals before it replaces the
			// current one.
			if (colDesc.layout != null)
			{
				Layout newLayout = _entityFactory.getOrCreateLayout(colDesc.layout);
                
	                if(newLayout != null && !newLayout.equals(_layout))
	                {
						changes.add(new PropertyChange<Collection>(this, "layoutId", this._layout, newLayout, caller));
						_layout = newLayout;
	                }
	          
			}
		    
		    if (colDesc.links != null)
			{
				Map<String, LinkDescriptor> links = colDesc.links;
				
				// A present link whose href differs records a change; a missing link leaves the
				// stored value untouched.
				if(links.containsKey("findElement"))
	            {
	                String newValue = links.get("findElement").href;
	                
		                if(!newValue.equals(_findElementHref))
		                {
		                    changes.add(new PropertyChange<Collection>(this, "findElementHref", this._findElementHref, newValue, caller));
		                    _findElementHref = newValue;
		                }
	                
	            }

	            if(links.containsKey("background"))
	            {
	                DynamicSizedImageHref newValue = new DynamicSizedImageHref(links.get("background"));

		                if(!newValue.equals(_backgroundHref))
		                {
		                    changes.add(new PropertyChange<Collection>(this, "backgroundHref", this._backgroundHref, newValue, caller));
		                    _backgroundHref = newValue;
		                }
	             
	            }
			}
		    
		    // Resolves the layout again, now falling back to the layout link when the descriptor
		    // has no inline layout; the link-only case is handled only here.
		    LayoutDescriptor layoutDesc = null;
		    
		    if (colDesc.layout != null)
                {
                    layoutDesc = colDesc.layout;
                }
                else if(colDesc.links != null && colDesc.links.containsKey("layout"))
                {
                    layoutDesc = _entityParser.linkToLayoutDescriptor(colDesc.links.get("layout"));
                }
		    
		    if (layoutDesc != null)
		    {
		    	Layout newLayout = _entityFactory.getOrCreateLayout(layoutDesc);
			   
				    // This check compares references, so a different Layout instance records a
				    // change even when equals would hold.
				    if(newLayout != _layout)
				    {
				    	changes.add(new PropertyChange<Collection>(this, "layoutId", this._layout, newLayout, caller));
				    	_layout = newLayout;
				    }
		    }

		    // Inline elements add a paged chunk but record no PropertyChange. The chunk reads the
		    // layout's card templates, so it is made once the layout is set.
		    if (colDesc.elements != null)
	        {
	            this._chunks.createPagedChunk(colDesc.elements);
	        }
		    
		    // Any change, including the superclass's, marks the entity as unsaved, and a missing
		    // matrix is built now from the possibly new layout.
		    if(!changes.isEmpty())
			{
				_persisted.set(false);
				
				if(_matrix == null)
				{
					initializeMatrix();
				}
			}

			// With suppressChangeSignal the caller gets the list to dispatch itself. Otherwise the
			// dispatch happens before the write lock is released.
			if (!suppressChangeSignal)
			{
				_changedSignal.dispatch(changes);
			}
			
			return changes;
		}
		finally
		{
			_writeLock.unlock();
		}
	}
			
	/**
	 * Under _refreshLock, a CollectionRefreshOperation that is already the current state-changing
	 * operation is returned instead of a second one. Otherwise a search or a plain collection
	 * refresh is created, started on _executor and returned. A DoubleStartException is only
	 * logged.
	 */
	@Override
	public EntityRefreshOperation refresh()
	{
		synchronized (_refreshLock)
		{
            Operation op = this.getCurrentStateChangingOperation();

			if(op instanceof CollectionRefreshOperation)
			{
				return (CollectionRefreshOperation)op;
			}
			else
			{
                if (isSearch())
                {
                    op = _operationFactory.createSearchRefreshOperation(this);
                }
                else
                {
                    op = _operationFactory.createCollectionRefreshOperation(this);
                }

				try 
				{
					op.start(_executor);
				} 
				catch (Operation.DoubleStartException exception) 
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, exception, "Unexpected DoubleStartException");
				}
				
				return (EntityRefreshOperation)op;
			}
		}
	}
	
	/**
	 * Delegates to the chunk list and gives null when getChunks yields null.
	 */
	public ISignalingPagedChunk getLeadingChunk()
	{
		return getChunks() != null ? getChunks().getLeadingChunk() : null;
	}

	/**
	 * Checks again under _matrixLock, so concurrent callers build at most one matrix. Both a
	 * leading chunk and a layout are needed; without either the matrix stays null and no
	 * cardMatrix change is dispatched. The handler hook is still retried whenever the matrix was
	 * null on entry.
	 */
	public void initializeMatrix()
	{	
		synchronized (_matrixLock)
		{
			if (_matrix == null)
			{	
				ISignalingPagedChunk leadingChunk = getLeadingChunk();
				
				if(leadingChunk != null && this.getLayout() != null)
				{
					// The matrix is assigned before loading, so loadCardsIntoMatrix sees it as
					// non-null and does not call back into initializeMatrix.
					_matrix = new CardMatrix(this.getLayout().getCellsPerRow());
					
					LinkedList<CollectionElement> elements = leadingChunk.getElements();
				
					if (elements != null)
					{
						ChunkElementsAddedData data = new ChunkElementsAddedData(leadingChunk, elements, ChunkElementsAddedData.LocationAdded.BACK);
						// Existing elements are loaded as BACK, so they are appended to the empty
						// matrix instead of clearing it.
						loadCardsIntoMatrix(data);
					}
					
					// Reported with a null old value, since no matrix existed before.
					_changedSignal.dispatch(PropertyChange.<Collection>createList(this, "cardMatrix", null, _matrix));
				}
				
				this.createElementAddedSignal();
			}
		}
	}

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
    {
        return _entityParser.parseCollection(json);
    }

	/**
	 * A CollectionLoadMoreElementsOperation already in progress is returned as is. Otherwise the
	 * factory's operation is started; if the factory gives null, null is returned.
	 */
	public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption loadMoreOption)
	{
        Operation op = this.getCurrentStateChangingOperation();

		if(op instanceof CollectionLoadMoreElementsOperation)
		{
			DpsLog.d(DpsLogCategory.CHUNKS, "getCurrentStateChangingOperation already is CollectionLoadMoreElementsOperation");
			
			return (CollectionLoadMoreElementsOperation)op;
		}
		else
		{
			op = _operationFactory.createCollectionLoadMoreElementsOperation(elements, loadMoreOption);
			
			if(op != null)
			{
				try 
				{
					op.start(_executor);
				} 
				catch (Operation.DoubleStartException exception) 
				{
					DpsLog.e(DpsLogCategory.CHUNKS, exception, "Unexpected DoubleStartException");
				}
			}
			
			return (CollectionLoadMoreElementsOperation)op;
		}
	}
	
	/**
	 * If the element handler does not exist yet, it is created instead. Otherwise, when the
	 * merged-in chunk is now the leading chunk, the handler moves from the old chunk to the new
	 * one. Its full element list is then reloaded as FRONT, which clears the matrix and lays out
	 * every element again.
	 */
	private void updateElementsAddedSignalToNewChunk(PropertyChange<IChunkList> data)
	{
		if (_elementsAddedHandler == null)
		{
			this.createElementAddedSignal();
			return;
		}

		synchronized (_elementsAddedHandler)
		{
			ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)data.getOldValue();
			ISignalingPagedChunk newChunk = (ISignalingPagedChunk)data.getNewValue();
			ISignalingPagedChunk leadingChunk = this.getLeadingChunk();
			
			DpsLog.d(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - oldChunk:%s, newChunk:%s, leadingChunk:%s", oldChunk, newChunk, leadingChunk);
			
			if(newChunk == leadingChunk)
			{
				newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
				oldChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
				
	            ChunkElementsAddedData addedData = new ChunkElementsAddedData(newChunk, newChunk.getElements(), ChunkElementsAddedData.LocationAdded.FRONT);
	            loadCardsIntoMatrix(addedData);
			}
		}
	}
	
	/**
	 * Only events from the current leading chunk are used, and only while the chunk holds more
	 * elements than the matrix holds cards. FRONT rebuilds from all of the chunk's elements, while
	 * BACK adds just the new ones. For example, with 12 chunk elements, 10 cards and 2 elements
	 * added at the back, only those 2 are filtered and laid out.
	 */
	private void loadCardsIntoMatrix(ChunkElementsAddedData data)
	{
		// After this a null matrix means there is no leading chunk or no layout, and the event is
		// dropped.
		if (_matrix == null)
		{	
			initializeMatrix();
		}
		
		if (_matrix == null)
		{
			return;
		}

		synchronized (_matrix)
		{				
			if (data.chunk == this.getLeadingChunk())
			{
							
				if(data.chunk.getElements().size() > _matrix.getCount())
				{	
					List<CollectionElement> itemsToAdd;

	                if(data.locationAdded.equals(ChunkElementsAddedData.LocationAdded.FRONT))
	                {
	                	_matrix.clear();
	                    itemsToAdd = data.chunk.getElements();
	                }
	                else
	                {
	                    itemsToAdd = data.elementsAdded;
	                }

					List<Card> cards = new ArrayList<Card>();
					ContentElement<?> content;
					Collection parent;
					Layout layout;

					for(CollectionElement element : itemsToAdd)
					{
                        boolean shouldShow = true;
						content = element.getContentElement();
						parent = element.getCollection();
						// The template is checked against the layout of the element's own parent
						// collection, not this collection's layout.
						layout = parent != null ? parent.getLayout() : null;
						CardTemplate template = element.getCardTemplate();

                        // Articles skip the template check. They show in search collections, and
                        // elsewhere only when not hidden from the browse page; any other content
                        // needs a template that its parent's layout contains.
                        if(content instanceof Article)
                        {
                            if(this.isSearch() || !((Article)content).hideFromBrowsePage())
                            {
                               shouldShow = true;
                            }
                            else
                            {
                                shouldShow = false;
                            }
                        }
                        else
                        {
                           if(template == null || layout == null || !layout.hasTemplate(template))
                           {
                                shouldShow = false;
                                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Hiding item from BrowseView because of content problems: %s", content);
                           }
                        }
                        
                        if(shouldShow)
                        {
                            cards.add(new Card(element));
                        }
					}

					DpsLog.d(DpsLogCategory.CHUNKS, "Added %d elements to the cards list for \"%s\".", cards.size(), getName());
					
					// Only when at least one card passed does the layout run and the entity get
					// marked unsaved and queued for background persistence.
					if(cards.size() > 0)
                    {
                        LayoutAlgorithm.apply(_matrix, cards, null);
                        _persisted.set(false);
                        this.backgroundPersist();
                    }
				}
				else
				{
					DpsLog.w(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - Doing nothing. Chunk element count must be greater than the matrix card count. \"%s\"", getName());
				}
			}
		}
	}
	
	/**
	 * Same reuse and start pattern as loadMoreElements, for loading around a target.
	 */
	public CollectionLoadElementsOperation loadAtAsync(Collection relatedCollection, LoadAtTarget target)
	{
        Operation op = this.getCurrentStateChangingOperation();

		if(op instanceof CollectionLoadElementsOperation)
		{
			DpsLog.d(DpsLogCategory.MODEL, "getCurrentStateChangingOperation already is CollectionLoadElementsOperation");
			
			return (CollectionLoadElementsOperation)op;
		}
		else
		{
			op = _operationFactory.createCollectionLoadElementsOperation(relatedCollection, target);
			
			if(op != null)
			{
				try 
				{
					op.start(_executor);
				} 
				catch (Operation.DoubleStartException exception) 
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, exception, "Unexpected DoubleStartException");
				}
			}
			
			return (CollectionLoadElementsOperation)op;
		}
	}

    /**
     * Runs on the caller's thread and lets any Throwable from the chunk list through.
     */
    public void loadAtSync(LoadAtTarget target) throws Throwable
    {
        this.getChunks().loadAt(target);
    }

	/**
	 * Discards the current chunk list and builds a new one holding one paged chunk of the given
	 * elements.
	 */
	public void setSideloadedCollectionElements(List<CollectionElement> collectionElements)
    {
    	this._chunks =  _entityFactory.createCollectionChunks(this);
        this._chunks.createPagedChunk(collectionElements);
    }

    /**
     * Creates the chunk list on first access if postConstruct has not already done so.
     */
    public IChunkList getChunks() {
		_readLock.lock();
		try {
			if (this._chunks == null) {
				this._chunks = _entityFactory.createCollectionChunks(this);
			}
			return this._chunks;
		} finally {
			_readLock.unlock();
		}
	}

    /**
     * Can still return null when initializeMatrix lacks a leading chunk or a layout.
     */
    public CardMatrix getMatrix() {
		_readLock.lock();
		try {
			if (this._matrix == null) {
				this.initializeMatrix();
			}
			return this._matrix;
		} finally {
			_readLock.unlock();
		}
	}
    
    public OpenTo getOpenTo()
    {
    	_readLock.lock();
    	try
    	{
    		return this._openTo;
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }

    /**
     * True only when allowDownload is stored as true; null counts as false.
     */
    public boolean isPinnable()
    {
    	_readLock.lock();
    	try
    	{	
    		return (this._allowDownload == null || !this._allowDownload) ? false : true;
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }

    public boolean isHorizontalNavigationEnabled()
    {
    	_readLock.lock();
    	try
    	{
    		return this._isHorizontalNavigationEnabled;
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }

    public ReadingPosition getReadingPosition()
    {
        _readLock.lock();
    	try
    	{
    		return this._readingPosition;
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }

    public String getFindElementHref()
    {
    	_readLock.lock();
    	try
    	{
    		return this._findElementHref;
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }
    
    public DynamicSizedImageHref getDynamicBackgroundHref()
    {
    	_readLock.lock();
    	try
    	{
    		return this._backgroundHref;
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }

    /**
     * Gives the default href of the sized background image, or null when there is no background.
     */
    public String getBackgroundHref()
    {
    	_readLock.lock();
    	try
    	{
    		if(this._backgroundHref == null)
    		{
    			return null;
    		}

            return this._backgroundHref.getDefaultHref();
    	}
    	finally
    	{
    		_readLock.unlock();
    	}
    }

    /**
     * For an instance from the no-argument constructor, the first call reloads the layout by id
     * under Layout.DATABASE_LOCK, because an ORMLite foreign field read from a row usually holds
     * only the id. It then attaches the cellsPerRow and invalidate handlers. getAndSet makes this
     * run once per instance, even when the layout is null or the query fails.
     */
    public Layout getLayout()
    {
		if (!_hasLoadedLayout.getAndSet(true))
		{		
			if(this._layout != null)
			{
				try
				{
					synchronized (Layout.DATABASE_LOCK)
					{
						this._layout = Layout.getDao().queryForId(this._layout.getId());
					}
					
					// queryForId gives null when no row has that id, and then no handlers are
					// attached.
					if (this._layout != null)
					{
						this._layout.getChangedSignal().add(_layoutChangeHandler);
						this._layout.getInvalidateSignal().add(_layoutInvalidateHandler);
					}
				}
				catch (SQLException exception)
				{
					DpsLog.e(DpsLogCategory.DATABASE, exception, "Problem loading Layout reference");
				}
			}
		}
		
    	this._readLock.lock();
    	try
    	{
    		return this._layout;
    	}
    	finally
    	{
    		this._readLock.unlock();
    	}
    }

    public boolean isIssue()
    {
        this._readLock.lock();
        try
        {
            // A null stored value counts as false.
            return this._isIssue == null ? false : this._isIssue;
        }
        finally
        {
            this._readLock.unlock();
        }
    }
    
    /**
     * Unlike getMatrix, this does not build a missing matrix; it gives false instead, as it does
     * for shell collections and a missing or shell layout. Otherwise it is true only when every
     * card template of the layout reports itself distilled for this matrix at the usable screen
     * size, so a layout with no templates gives true.
     */
    public boolean isDistilled(Context context)
    {
    	
    	
    	if(this.isShell())
    	{
    		return false;
    	}
    	
    	if(_matrix == null)
    	{
    		return false;
    	}
    	
    	
    	if(this.getLayout() == null || this.getLayout().isShell())
    	{
    		return false;
    	}

        
    	for(LayoutCardTemplate layoutTemplate : this.getLayout().getCardTemplates())
    	{
    		if(!layoutTemplate.getCardTemplate().hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(context)))
    		{
    			return false;
    		}
    	}

        return true;
    }

    
    
	/**
	 * Not a stored column and set only in the constructors, so it is read without the lock.
	 */
	public boolean isSearch()
    {
    	return this._isSearch;
    }

    public String getSearchKeyword()
    {
        return this._searchKeyword;
    }

    public HashMap<String,String> getRestrictedContentMetadataMap()
    {
        return this._restrictedContentMetadataMap;
    }

    @Override
    protected Dao<Collection, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

	/**
	 * Returns the count after the increment, so the first call on a fresh instance gives 1.
	 */
	public int incrementViewCount()
	{
		int count;
		this._writeLock.lock();
		try
		{
			this._openCount = this._openCount + 1;
			count = this._openCount;
		}
		finally
		{
			this._writeLock.unlock();
		}
		
		return count;
	}
	
	public boolean hasFilteredCollection(String visibilityHash)
	{
		this._readLock.lock();
		try
		{
			// A null hash maps to "NO_HASH", the same key getOrCreateFilteredCollection uses for
			// data with no visibility hash.
			String hash = visibilityHash == null ? "NO_HASH" : visibilityHash;
			synchronized(_filteredCollection)
			{
				return _filteredCollection.containsKey(hash);
			}
		}
		finally
		{
			this._readLock.unlock();
		}
	}
	
    /**
     * Only looks up an existing FilteredCollectionData row. A null id, a missing row or an
     * SQLException gives null instead of creating new data.
     */
    public FilteredCollection getOrCreateFilteredCollection(String id)
    {
    	this._readLock.lock();
    	try
    	{
	    	FilteredCollectionData data = null;
	    	
	    	if(id != null)
	    	{
		    	synchronized(FilteredCollectionData.DATABASE_LOCK)
				{
	                try
	                {
	                	data = FilteredCollectionData.getDao().queryForId(id);
	                }
	                catch (SQLException exception)
	                {
						DpsLog.e(DpsLogCategory.DATABASE, exception, "Unable to load FilteredCollectionData from database");
					}
				}
	    	}
			
			return data == null ? null : this.getOrCreateFilteredCollection(data);
    	}
    	finally
		{
			this._readLock.unlock();
		}
    }

    /**
     * A null descriptor gives null. Otherwise the factory finds or creates the data, and the
     * per-hash cache supplies the view.
     */
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc)
    {
    	this._readLock.lock();
    	try
    	{
    		if(desc != null)
    		{
    			FilteredCollectionData data = _entityFactory.getOrCreateFilteredCollectionData(desc);
    			return this.getOrCreateFilteredCollection(data);	
    		}
    		else
    		{
    			return null;
    		}
    	}
    	finally
    	{
    		this._readLock.unlock();
    	}
    }
    
    /**
     * The cache is keyed by visibility hash, and null data or a null hash uses "NO_HASH". The
     * first request for a key creates the view through the factory; later requests with the same
     * hash get that same instance even if their data differs. The map is guarded by its own
     * monitor, since the read lock alone does not make the check-then-put atomic.
     */
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data)
    {
        this._readLock.lock();
        try
        {
            synchronized(_filteredCollection)
            {
                String key = data == null || data.getVisibilityHash() == null ? "NO_HASH" : data.getVisibilityHash();
                FilteredCollection fc = _filteredCollection.get(key);

                if(fc == null)
                {
                    fc = _entityFactory.createFilteredCollection(this, data);
                    _filteredCollection.put(key, fc);
                }

                return fc;
            }
        }
        finally
        {
            this._readLock.unlock();
        }
    }
    
    @Override
	public void persist() throws SQLException
	{
		// do not persist search collections
		if(!isSearch())
		{
			// Search collections are skipped and keep no database row.
			super.persist();
		}
	}

    /**
     * Asks the entitlement service for an existing entitlement on this collection's product ids. A
     * result whose isEntitlement is false is returned as null.
     */
    public  Entitlement getEntitlement()
    {
        Entitlement entitlement = _entitlementService.getExistingEntitlement(this.getProductIds(), true);
        
        if(entitlement != null && !entitlement.isEntitlement())
        {
            entitlement = null;
        }
        
        return entitlement;
    }

    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
	FileUtils _fileUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    EntitlementService _entitlementService;

    /**
     * Static and shared by all instances; filled by Collection$$StaticInjection and read by
     * getDao.
     */
    @Inject
	static PersistenceManager _persistenceManager;
    
    @DatabaseField(columnName="openTo")
	private Collection.OpenTo _openTo;

    @DatabaseField(columnName="allowDownload")
    private Boolean _allowDownload;

    @DatabaseField(columnName="horizontalNavigation")
    private Boolean _isHorizontalNavigationEnabled;

    @DatabaseField(columnName="readingPosition")
    private ReadingPosition _readingPosition;

    @DatabaseField(columnName="findElementHref")
    private String _findElementHref;

    /**
     * SERIALIZABLE columns store the whole object as serialized bytes, so the stored type must
     * stay Serializable and compatible with rows already saved.
     */
    @DatabaseField(columnName="backgroundHref", dataType=DataType.SERIALIZABLE)
    private DynamicSizedImageHref _backgroundHref;

    @DatabaseField(columnName="cardMatrix", dataType=DataType.SERIALIZABLE)
    private CardMatrix _matrix;

    /**
     * Foreign column: only the layout's id is stored in this table.
     */
    @DatabaseField(columnName="layoutId", foreign=true)
    private Layout _layout;

    @DatabaseField(columnName="openCount")
    private int _openCount;

    @DatabaseField(columnName="isIssue")
    protected Boolean _isIssue;
    
    @DatabaseField(columnName="restrictedContentMetadataMap", dataType=DataType.SERIALIZABLE)
    protected HashMap<String, String> _restrictedContentMetadataMap;

    /**
     * Per-instance cache of filtered views keyed by visibility hash; it is not stored in the
     * database.
     */
    private Map<String, FilteredCollection> _filteredCollection;

    private CollectionChunks _chunks;
    private AtomicBoolean _hasLoadedLayout;
    /**
     * Guards matrix creation in initializeMatrix, while loadCardsIntoMatrix locks the matrix
     * object itself.
     */
    private Object _matrixLock;
    private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler;
    private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler;
    /**
     * These three descriptors are only carried from the descriptor constructor to postConstruct.
     */
    private LinkDescriptor _layoutLink;
    private ElementsDescriptor _elementsDescriptor;
    private LayoutDescriptor _layoutDescriptor;
    private boolean _isSearch;
    private String _searchKeyword;
    private Signal.Handler<List<PropertyChange<Layout>>> _layoutChangeHandler;
    private Signal.Handler<Void> _layoutInvalidateHandler;
}
