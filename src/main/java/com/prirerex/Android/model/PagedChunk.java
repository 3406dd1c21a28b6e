/*
 * Holds one contiguous page range of a collection's elements as a database row, with next and
 * previous page URLs, sizes and an in-memory CollectionElement list loaded lazily from the
 * database. init and loadMore feed an ElementsDescriptor to consumeDescriptor, which builds
 * elements, inserts them at the front or back with matching indexes, saves them, updates the page
 * links, asks the owning chunk list to merge overlaps and collects the added slice. handleUpdate
 * then passes that to the chunk list and fires the elements-added signal. A read/write lock guards
 * the id and links, a separate monitor guards the element lists, and two flags decide whether the
 * row is written or deleted.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.LayoutCardTemplate;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.BannerDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.DynamicBannerDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ExceptionUtils;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import okhttp3.ResponseBody;

@DatabaseTable
public class PagedChunk implements Persistent, ISignalingPagedChunk, Iterable<CollectionElement> {
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and shared by all instances afterwards.
     */
    static Dao<PagedChunk, String> _dao = null;
    @Inject
    static SignalFactory _signalFactory;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    EntitlementHelper _entitlementHelper;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    ExceptionUtils _exceptionUtils;
    @Inject
    BackgroundExecutor _executor;
    /**
     * Assigned by the database when the row is first created. It is passed to every element made
     * in consumeDescriptor and matched against the chunkId column when elements are loaded back.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int _id;
    /**
     * Null means there is no earlier page. When both this and _nextPage are null, isComplete
     * treats the chunk as the whole collection.
     */
    @DatabaseField(columnName = "prevPage")
    private String _prevPage;
    @DatabaseField(columnName = "nextPage")
    private String _nextPage;
    /**
     * Integer.MAX_VALUE when the first page carried no total item count.
     */
    @DatabaseField(columnName = "totalSize")
    private int _totalSize;
    @DatabaseField(columnName = "pageSize")
    private int _pageSize;
    @Inject
    SettingsService _settingsService;
    /**
     * Guards _id and the two page links. persist holds the read lock and unpersist the write lock
     * while they touch the database.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = this._lock.readLock();
    protected final Lock _writeLock = this._lock.writeLock();
    /**
     * Monitor for _elements, _viewableElements and their lazy-load checks. getElements takes it
     * before CollectionElement.DATABASE_LOCK.
     */
    private final Object _elementsLock = new Object();
    private boolean _hasPostConstructed = false;
    /**
     * True when the stored row matches memory. The link setters and both init methods clear it so
     * the next persist writes again.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * Once true, persist never writes this chunk. It is set by unpersist, or at construction when
     * the chunk was created as not persisted.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    /**
     * Only ever changes from false to true, inside isComplete.
     */
    private boolean _isComplete = false;
    private final LinkedList<CollectionElement> _elements = new LinkedList();
    /**
     * Left false only by the no-argument constructor, so chunks read from the database query their
     * elements on the first getElements call.
     */
    private final AtomicBoolean _hasLoadedElements = new AtomicBoolean(false);
    /**
     * Reads the static _signalFactory during construction, so static injection must have run
     * before any chunk is created.
     */
    private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal = _signalFactory.createSignal();
    private final LinkedList<CollectionElement> _viewableElements = new LinkedList();
    private AtomicBoolean _hasLoadedViewableElements = new AtomicBoolean(false);
    /**
     * Handles operation registration and modification-key checks; loadMore refuses to run without
     * a key it accepts.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
    /**
     * Supplied by the second constructor; for a chunk loaded from the database, postConstruct
     * takes it from the collection.
     */
    private IChunkList _chunks;
    @DatabaseField(columnName = "collectionId", foreign = true)
    public Collection _collection;

    public static final Object DATABASE_LOCK = new Object();
    /**
     * Creates the DAO through the persistence manager on first use and returns the cached one
     * afterwards.
     */
    public static Dao<PagedChunk, String> getDao() throws SQLException
    {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(PagedChunk.class);
        }
        return _dao;
    }

    /**
     * Used for rows loaded from the database. Marking the chunk persisted keeps an unchanged
     * loaded row from being written back. Elements stay unloaded so getElements fetches them.
     */
    public PagedChunk()
    {
        this._persisted.set(true);
    }

    /**
     * A new chunk has no stored elements, so its list counts as already loaded. Passing
     * persisted=false sets _unpersisted, which makes persist and unpersist skip the database for
     * this chunk.
     */
    public PagedChunk(CollectionChunks chunks, boolean persisted)
    {
        this._chunks = chunks;
        this._collection = chunks.getCollection();
        this._unpersisted.set(!persisted);

        this._hasLoadedElements.set(true);
    }

    public void init(ElementsDescriptor firstPage)
    {
        // INIT appends at the current end, sets both page links, and persists. handleUpdate then
        // informs the chunk list without firing the added signal.
        PagedChunkUpdater updater = consumeDescriptor(firstPage, ISignalingPagedChunk.LoadMoreOption.INIT);
        handleUpdate(updater);
        if (firstPage.totalNumberOfItems != null) {
            this._totalSize = firstPage.totalNumberOfItems;
        } else {
            this._totalSize = Integer.MAX_VALUE;
        }
        // Counts every descriptor, including those dropped for lacking a card template. For
        // example, 20 descriptors with 2 unusable ones give pageSize 20 but 18 elements.
        this._pageSize = firstPage.elements.size();

        // consumeDescriptor already persisted before the sizes were set. Clearing the flag makes
        // the next persist store the new sizes.
        this._persisted.set(false);
    }

    public void init(List<CollectionElement> fullCollection)
    {
        // Replaces the list with a complete collection. The page links are not touched, so a fresh
        // chunk keeps both null and counts as complete.
        synchronized (this._elementsLock) {
            this._hasLoadedElements.set(true);
            this._elements.clear();
            this._elements.addAll(fullCollection);
        }
        // Total and page size both become the list length; for example, 12 elements give 12 and
        // 12.
        this._totalSize = this._elements.size();
        this._pageSize = this._totalSize;

        this._persisted.set(false);
    }

    public int getId()
    {
        this._readLock.lock();
        try {
            return this._id;
        } finally {
            this._readLock.unlock();
        }
    }

    public String getPrevPage()
    {
        this._readLock.lock();
        try {
            return this._prevPage;
        } finally {
            this._readLock.unlock();
        }
    }

    /**
     * Also clears _persisted, so the next persist writes the new link.
     */
    public void setPrevPage(String prevPage)
    {
        this._writeLock.lock();
        try {
            this._prevPage = prevPage;

            this._persisted.set(false);
        } finally {
            this._writeLock.unlock();
        }
    }

    public String getNextPage()
    {
        this._readLock.lock();
        try {
            return this._nextPage;
        } finally {
            this._readLock.unlock();
        }
    }

    /**
     * Also clears _persisted, so the next persist writes the new link.
     */
    public void setNextPage(String nextPage)
    {
        this._writeLock.lock();
        try {
            this._nextPage = nextPage;

            this._persisted.set(false);
        } finally {
            this._writeLock.unlock();
        }
    }

    /**
     * For a chunk read from the database with no chunk list yet, links it to its collection's
     * chunk list. Afterwards shouldPostConstruct returns false.
     */
    public void postConstruct()
    {
        this._hasPostConstructed = true;
        if ((this._chunks == null) && (this._collection != null)) {
            this._chunks = this._collection.getChunks();
        }
    }

    public boolean shouldPostConstruct()
    {
        return !this._hasPostConstructed;
    }

    public void persist()
            throws SQLException
    {
        // Chunks with no collection and chunks of search collections are never stored.
        if ((this._collection != null) && (!this._collection.isSearch())) {
            this._readLock.lock();
            try {
                // getAndSet claims the write, so of two concurrent callers only one saves. The
                // read lock lets both enter but keeps the link setters out meanwhile.
                if ((!this._persisted.getAndSet(true)) &&
                        (!this._unpersisted.get())) {
                    try {
                        // Serializes every PagedChunk DAO call across all instances.
                        synchronized (DATABASE_LOCK) {
                            getDao().createOrUpdate(this);
                        }
                    } catch (SQLException | RuntimeException e) {
                        // Restores the dirty flag so a later persist tries again before
                        // rethrowing.
                        this._persisted.set(false);
                        throw e;
                    }
                }
            } finally {
                this._readLock.unlock();
            }
        }
    }

    public void unpersist()
            throws SQLException
    {
        if ((this._collection != null) && (!this._collection.isSearch())) {
            this._writeLock.lock();
            try {
                // Deletes at most once. Setting _persisted afterwards, together with _unpersisted,
                // keeps persist from writing the row back.
                if (!this._unpersisted.getAndSet(true)) {
                    synchronized (DATABASE_LOCK) {
                        getDao().delete(this);
                    }
                    this._persisted.set(true);
                }
            } finally {
                this._writeLock.unlock();
            }
        }
    }

    public LinkedList<CollectionElement> getElements()
    {
        synchronized (this._elementsLock) {
            // The flag is set before the query. If the query throws SQLException, the error is
            // logged, the list keeps its contents and no later call retries.
            if (!this._hasLoadedElements.getAndSet(true)) {
                synchronized (CollectionElement.DATABASE_LOCK) {
                    try {
                        // Loads elements belonging to this collection and this chunk id, in
                        // ascending index order.
                        List<CollectionElement> persistedElements = CollectionElement.getDao().queryBuilder().orderBy("index", true).where().eq("collectionId", this._collection).and().eq("chunkId", Integer.valueOf(this._id)).query();
                        this._elements.clear();
                        this._elements.addAll(persistedElements);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionElements for Collection: %s", new Object[] { this._collection });
                    }
                }
            }
        }
        // Returns the live list, not a copy; getElementsClone gives a snapshot taken under the
        // lock.
        return this._elements;
    }

    public List<CollectionElement> getElementsClone()
    {
        synchronized (this._elementsLock) {
            LinkedList<CollectionElement> elements = getElements();
            return new ArrayList(elements);
        }
    }

    public LinkedList<CollectionElement> getViewableElements()
    {
        synchronized (this._elementsLock) {
            // Built on the first call only; later refreshes come from updateViewableElementsList.
            if (!this._hasLoadedViewableElements.getAndSet(true)) {
                updateViewableElementsList();
            }
        }
        return this._viewableElements;
    }

    /**
     * Rebuilds the viewable list from all elements, keeping those whose isViewable is true, in
     * list order.
     */
    void updateViewableElementsList()
    {
        synchronized (this._elementsLock) {
            this._viewableElements.clear();
            for (CollectionElement ce : getElements()) {
                if (ce.isViewable()) {
                    this._viewableElements.add(ce);
                }
            }
        }
    }

    public int currentSize()
    {
        return getElements().size();
    }

    public int currentViewableSize()
    {
        return getViewableElements().size();
    }

    public int totalSize()
    {
        return this._totalSize;
    }

    public int pageSize()
    {
        return this._pageSize;
    }

    public boolean isEmpty()
    {
        return getElements().isEmpty();
    }

    /**
     * True when neither link exists, for example a collection delivered in a single page. Once
     * true, the value is cached and links are no longer read.
     */
    public boolean isComplete()
    {
        if (!this._isComplete) {
            this._isComplete = ((getPrevPage() == null) && (getNextPage() == null));
        }
        return this._isComplete;
    }

    public CollectionElement getViewableElement(int index)
    {
        // Indexes the viewable list only; an index outside it throws from LinkedList.get.
        return getViewableElements().get(index);
    }

    public Signal<ChunkElementsAddedData> getElementsAddedSignal()
    {
        return this._elementsAddedSignal;
    }

    public Iterator<CollectionElement> iterator()
    {
        return getElements().iterator();
    }

    public void loadMore(ModificationKey key, ISignalingPagedChunk.LoadMoreOption option)
            throws DistributionException
    {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        // NEXT follows the next link; any other option follows the previous link. A null link
        // means there is nothing that way, and the method returns without a request.
        String requestUrl = option == ISignalingPagedChunk.LoadMoreOption.NEXT ? getNextPage() : getPrevPage();

        if (requestUrl != null) {
            DpsLog.d(DpsLogCategory.CHUNKS, "Attempting to load more chunks in direction %s for collection \"%s\"", new Object[] { option, this._collection == null ? null : this._collection.getName() });

            EntitlementHelper.TokenResponse tokenResponse = null;
            try {
                // The settings service turns the stored link into the full delivery URL.
                String createdUrl = this._settingsService.createDeliveryUrl(requestUrl);
                // Search collections ask for the search elements media type; all others ask for
                // view elements.
                String mimeType = this._collection.isSearch() ? VersionedEntityMimeTypes.SEARCH_ELEMENTS : VersionedEntityMimeTypes.VIEW_ELEMENTS;

                tokenResponse = this._entitlementHelper.performMetadataHttpRequest(createdUrl, this._collection, mimeType);

                ResponseBody body = tokenResponse.response.body();
                try
                {
                    // A non-success status becomes a BAD_RESPONSE error carrying the request URL
                    // and HTTP code. The finally block still closes the body.
                    if (!tokenResponse.response.isSuccessful()) {
                        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "There was a problem requesting a page from a paged collection", null, tokenResponse.requestUrl, tokenResponse.response.code());
                    }
                    ElementsDescriptor descriptor = this._entityParser.parseElements(body.byteStream());

                    // Only a successful, parsed page changes the chunk; consumeDescriptor edits
                    // the lists and handleUpdate reports the change.
                    PagedChunkUpdater update = consumeDescriptor(descriptor, option);
                    handleUpdate(update);
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            } catch (IOException e) {
                // I/O failures from the request or body reading go through ExceptionUtils to
                // become DistributionException.
                throw this._exceptionUtils.convertIOException(e);
            } catch (EntityDeliveryServiceParserException e) {
                // Parse failures are reported as PARSE_ERROR with the request URL and -1 as the
                // code.
                throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, "EntityDeliveryServiceParserException when parsing a page from a paged collection", e, tokenResponse.requestUrl, -1);
            }
        }
    }

    private PagedChunkUpdater consumeDescriptor(ElementsDescriptor descriptor, ISignalingPagedChunk.LoadMoreOption loadOption)
    {
        DpsLog.d(DpsLogCategory.CHUNKS, "Consuming elements descriptor containing %d elements and using option %s", new Object[] { Integer.valueOf(descriptor.elements.size()), loadOption });

        PagedChunkUpdater update = new PagedChunkUpdater(this, loadOption);

        LinkedList<CollectionElement> newElements = new LinkedList();
        List<ContentElement> elementsAdded = new ArrayList();
        Map<ContentElement, ContentDescriptor> toDescriptorMap = new HashMap();
        for (ContentDescriptor elementsDescriptor : descriptor.elements)
        {
            ContentElement<?> contentElement = null;

            // Only article, collection, banner and dynamic banner descriptors produce elements;
            // any other type stays null and is dropped.
            if ((elementsDescriptor instanceof ArticleDescriptor)) {
                contentElement = this._entityFactory.getOrCreateArticle((ArticleDescriptor)elementsDescriptor);
            } else if ((elementsDescriptor instanceof CollectionDescriptor)) {
                contentElement = this._entityFactory.getOrCreateFilteredCollection((CollectionDescriptor)elementsDescriptor);
                // Filtered collections also get their unversioned reference refreshed through the
                // factory.
                this._entityFactory.getAndUpdateUnversionedReference(contentElement);
            } else if ((elementsDescriptor instanceof BannerDescriptor)) {
                contentElement = this._entityFactory.getOrCreateBanner((BannerDescriptor)elementsDescriptor);
            } else if ((elementsDescriptor instanceof DynamicBannerDescriptor)) {
                contentElement = this._entityFactory.getOrCreateDynamicBanner((DynamicBannerDescriptor)elementsDescriptor);
            }
            // Elements without a cardTemplate link are dropped, since the template is looked up
            // through that link's entityName below.
            if ((contentElement != null) && (elementsDescriptor.links.get("cardTemplate") != null)) {
                elementsAdded.add(contentElement);
                toDescriptorMap.put(contentElement, elementsDescriptor);
            }
        }
        if (elementsAdded.isEmpty()) {
            DpsLog.d(DpsLogCategory.CHUNKS, "No valid elements were found in the descriptor. Not adding anything.", new Object[0]);
        } else {
            // The first and last elements are captured before insertion so the new slice can be
            // found by index afterwards.
            CollectionElement firstElement = null;
            CollectionElement lastElement = null;
            LinkedList<CollectionElement> collectionElements = getElements();
            if ((collectionElements != null) && (!collectionElements.isEmpty())) {
                firstElement = collectionElements.getFirst();
                lastElement = collectionElements.getLast();
            }
            int index = 0;
            if (ISignalingPagedChunk.LoadMoreOption.PREV == loadOption)
            {
                // Shift existing indexes to make room for the prepended page
                int shift = elementsAdded.size();
                synchronized (this._elementsLock) {
                    for (CollectionElement ce : getElements()) {
                        int originalIndex = ce.getIndex();
                        ce.setIndex(originalIndex + shift);
                    }
                }
                this._databaseUtils.persistCollectionElementsInBatch(getElements());
            } else {
                // NEXT and INIT append, so numbering starts at the current size.
                index = getElements().size();
            }

            // Maps each layout card template by name, so a descriptor's entityName can select one.
            Map<String, CardTemplate> cardTemplates = new HashMap();
            for (Object ct : this._collection.getLayout().getCardTemplates()) {
                CardTemplate cardTemplate = ((LayoutCardTemplate)ct).getCardTemplate();
                cardTemplates.put(cardTemplate.getName(), cardTemplate);
            }

            for (ContentElement<?> elem : elementsAdded)
            {
                ContentDescriptor elemDescriptor = toDescriptorMap.get(elem);

                LinkDescriptor cardLink = elemDescriptor.links.get("cardTemplate");
                // A name missing from the layout yields a null template, which is passed to the
                // factory as is.
                CardTemplate template = cardTemplates.get(cardLink.otherData.get("entityName"));
                CollectionElement collectionElement = this._entityFactory.createCollectionElement(this._collection, elem, this._id, index, elemDescriptor.sortValue, template);

                synchronized (this._elementsLock) {
                    // Increasing the index keeps descriptor order. For PREV, inserts go at 0, 1, 2
                    // and so on ahead of the shifted elements.
                    getElements().add(index, collectionElement);
                }

                index++;
                newElements.add(collectionElement);
            }

            // Content elements are saved before the collection elements that refer to them.
            this._databaseUtils.persistContentElementsInBatch(elementsAdded);
            this._databaseUtils.persistCollectionElementsInBatch(newElements);

            // A page without a next link sets the link to null, meaning no more pages in that
            // direction.
            if ((ISignalingPagedChunk.LoadMoreOption.NEXT == loadOption) || (ISignalingPagedChunk.LoadMoreOption.INIT == loadOption))
            {
                LinkDescriptor next = null;
                if ((descriptor.links != null) && (descriptor.links.containsKey("next"))) {
                    next = descriptor.links.get("next");
                }
                setNextPage(next != null ? next.href : null);
            }
            if ((ISignalingPagedChunk.LoadMoreOption.PREV == loadOption) || (ISignalingPagedChunk.LoadMoreOption.INIT == loadOption))
            {
                LinkDescriptor prev = null;
                if ((descriptor.links != null) && (descriptor.links.containsKey("prev"))) {
                    prev = descriptor.links.get("prev");
                }
                setPrevPage(prev != null ? prev.href : null);
            }
            // Merging runs after the links are updated and before the chunk is saved.
            this._chunks.mergeChunkIfOverlapped(update);
            try
            {
                // A save failure is only logged, so the in-memory update and the notification
                // still go ahead.
                persist();
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "persist chunk failed", new Object[0]);
            }
            List<CollectionElement> elementsAdded_cloned;

            // The added slice is found through the saved indexes, which must match list positions.
            // For PREV, the old first element now has index 5, so subList(0,5) holds the 5 new
            // elements. Otherwise, an old last index of 9 in a list of 15 gives subList(10,15). An
            // empty old list means the whole list is new.
            synchronized (this._elementsLock) {
                if (ISignalingPagedChunk.LoadMoreOption.PREV == loadOption) {
                    if (firstElement == null) {
                        elementsAdded_cloned = new ArrayList(collectionElements);
                    } else {
                        elementsAdded_cloned = new ArrayList(collectionElements.subList(0, firstElement.getIndex()));
                    }
                } else {
                    if (lastElement == null) {
                        elementsAdded_cloned = new ArrayList(collectionElements);
                    } else {
                        elementsAdded_cloned = new ArrayList(collectionElements.subList(lastElement.getIndex() + 1, collectionElements.size()));
                    }
                }
            }

            // Only a non-empty slice rebuilds the viewable list, fills update.elementsAdded and
            // starts entitlement prefetch. Otherwise elementsAdded stays null and no signal fires.
            if (elementsAdded_cloned.size() > 0) {
                updateViewableElementsList();
                update.elementsAdded = elementsAdded_cloned;

                final List<String> productIds = new ArrayList();
                for (CollectionElement element : elementsAdded_cloned)
                {
                    ContentElement<?> contentElement = element.getContentElement();
                    if ((contentElement instanceof Collection)) {
                        // Only nested collections contribute product IDs to prefetch.
                        productIds.addAll(((Collection)contentElement).getProductIds());
                    }
                }
                // Prefetch runs on the background executor. An IOException there is logged as a
                // warning and does not affect the load.
                this._executor.execute(new Runnable()
                {
                    public void run() {
                        try {
                            PagedChunk.this._entitlementService.prefetchEntitlements(productIds);
                        } catch (IOException e) {
                            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Failed to prefetch entitlements for new page", new Object[0]);
                        }
                    }
                });
            }
        }
        return update;
    }

    public Operation<?> getCurrentStateChangingOperation()
    {
        return this._operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    public void registerOperation(Operation<?> op)
    {
        this._operationOwnerDelegate.registerOperation(op);
    }

    public void operationComplete(Operation<?> op)
    {
        this._operationOwnerDelegate.operationComplete(op);
    }

    public boolean validateKey(ModificationKey key)
    {
        return this._operationOwnerDelegate.validateKey(key);
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Reads _elements directly, so printing a chunk never triggers the lazy database load.
        builder.append("[").append(getClass().getSimpleName()).append(":").append(hashCode()).append(", collection=").append(this._collection == null ? null : this._collection.getName()).append(", id=").append(this._id).append(", size:").append(this._elements.size()).append("]");

        return builder.toString();
    }

    private void handleUpdate(PagedChunkUpdater updater)
    {
        // The chunk list is told first, for every update, including INIT and empty ones.
        this._chunks.handleUpdate(updater);
        if ((ISignalingPagedChunk.LoadMoreOption.INIT != updater.loadOption) && (updater.elementsAdded != null))
        {
            // Fired only for loadMore updates that added elements. PREV reports the elements as
            // added at the front; NEXT reports them at the back.
            ChunkElementsAddedData addedData = new ChunkElementsAddedData(this, updater.elementsAdded, updater.loadOption == ISignalingPagedChunk.LoadMoreOption.PREV ? ChunkElementsAddedData.LocationAdded.FRONT : ChunkElementsAddedData.LocationAdded.BACK);

            this._elementsAddedSignal.dispatch(addedData);
        }
    }
}
