package com.prirerex.Android.model.joins;

import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.ScrollPosition;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * A joining POJO for Collection and ContentElement
 * Any Collection which has a CollectionElement which is not contained by a Collection is implicitly
 * deemed a "top level" collection.
 */
@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent {
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<CollectionElement, Integer> _dao = null;
    // Mutex for use in synchronizing access to the collection elements table within the SQL db
    public static final Object DATABASE_LOCK = new Object();
    /**
     * Creates the DAO on first use and caches it. The static _persistenceManager must already be
     * injected, or this call dereferences null.
     */
    public static Dao<CollectionElement, Integer> getDao() throws SQLException {
        if (_dao == null) {
            _dao =
                    _persistenceManager
                            .createDao(CollectionElement.class, Integer.class);
        }
        return _dao;
    }

    @Inject
    EntityFactory _entityFactory;

    /**
     * The operation which is currently (or very recently) in authority over the state of this Collection.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * Set to true once _cardTemplate holds a fully loaded row. ORM-built rows start false because
     * the foreign field holds only the id.
     */
    private final AtomicBoolean _hasLoadedCardTemplate;
    /**
     * Set to true once _collection holds a fully loaded row. ORM-built rows start false because
     * the foreign field holds only the id.
     */
    private final AtomicBoolean _hasLoadedCollection;

    /**
     * Utility method for parsing the identifier out of a ContentElement
     */
    private String getIdentifier(ContentElement contentElement) {
        // Article, Banner and DynamicBanner are keyed by getId, while a Collection is keyed by
        // getEntityId. Any other type yields null.
        if (contentElement instanceof Article) {
            return contentElement.getId();
        }
        if (contentElement instanceof Banner) {
            return contentElement.getId();
        }
        if (contentElement instanceof DynamicBanner) {
            return contentElement.getId();
        }
        if (contentElement instanceof Collection) {
            return contentElement.getEntityId();
        }

        return null;
    }

    /**
     * Use 'getCollection' instead of referencing this directly
     */
    @DatabaseField(columnName = "collectionId", foreign = true, uniqueCombo = true, indexName = "contentQueryIndex")
    private Collection _collection;

    /**
     * Use `getContentElement` instead of directly referencing this member
     */
    @DatabaseField(columnName = "contentElementId", indexName = "contentQueryIndex")
    private String _contentElementIdentifier;

    /**
     * Deduced type of the element in the collection
     */
    @DatabaseField(columnName = "contentElementType")
    private EntityType _contentElementType;

    /**
     * An ID used to group all CollectionElements which came from a single response
     */
    @DatabaseField(columnName = "chunkId", uniqueCombo = true, indexName = "contentQueryIndex")
    private int _chunkId;

    /**
     * An arbitrary index field which is used to order CollectionElement's
     */
    @DatabaseField(columnName = "index", uniqueCombo = true, indexName = "contentQueryIndex")
    private int _index;

    /**
     * Use 'getCardTemplate' instead of referencing this directly.
     */
    @DatabaseField(columnName = "cardTemplateId", foreign = true)
    private CardTemplate _cardTemplate;

    /**
     * The sort value of this CollectionElement
     */
    @DatabaseField(columnName = "sortValue")
    private String _sortValue;

    /**
     * The row which uniquely identifies this entity in the SQLDatabase
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * A value which records the 'scrolled to' state of the app for this collection
     */
    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition;

    @Inject
    SignalFactory _signalFactory;

    // Signals
    protected SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;

    // The ContentElement which is associated with this joining instance. For performance reasons,
    // it is stored in both its versioned and unversioned form
    private UnversionedReference<ContentElement> _unversionedContentElement = null;
    private ContentElement<?> _versionedContentElement = null;

    @Inject
    BackgroundExecutor _executor;

    private boolean _hasPostConstructed = false;

    // Store a lock on the CollectionElement so that modifications to ScrollPosition are threadsafe
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * The Card which is attached to this CollectionElement
     */
    private Card _card = null;

    // Consistent locking structures for created/persisted/unpersisted
    private final AtomicBoolean _hasCreatedCard = new AtomicBoolean(false);
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Whether this element is ready; changes are dispatched on the changed signal.
     */
    private boolean _isReady = false;

    /**
     * Whether the paywall has been shown for this element; changes are dispatched on the changed signal.
     */
    private boolean _isPaywallShown = false;

    /**
     * A sideloaded ContentElement, which takes precedence in getContentElement.
     */
    private ContentElement<?> _sideloadedContentElement = null;

    /**
     * No-arg constructor used when building rows from the database. It marks the row as persisted,
     * so persist() skips it until a setter clears the flag.
     */
    CollectionElement() {
        _sortValue = null;
        _unversionedContentElement = null;
        _versionedContentElement = null;

        _hasLoadedCardTemplate = new AtomicBoolean(false);
        _hasLoadedCollection = new AtomicBoolean(false);

        _isReady = false;
        _isPaywallShown = false;
        _sideloadedContentElement = null;

        _persisted.set(true);
    }

    /**
     * Objects passed in here are already loaded, so both lazy-load flags start true. Passing
     * persisted false sets _unpersisted, which makes persist() skip this element.
     */
    public CollectionElement(final Collection aliasedJoinByCollection, final ContentElement<?> aliasedToContentElement,
                             final int aliasedChunkId, final int aliasedIndex, final String aliasedSortValue, final CardTemplate cardTemplate,
                             final boolean persisted) {
        _sortValue = null;
        _unversionedContentElement = null;
        _versionedContentElement = null;

        _hasLoadedCardTemplate = new AtomicBoolean(false);
        _hasLoadedCollection = new AtomicBoolean(false);

        _collection = aliasedJoinByCollection;
        _versionedContentElement = aliasedToContentElement;
        _contentElementIdentifier = getIdentifier(aliasedToContentElement);
        _contentElementType = EntityType.parse(aliasedToContentElement);
        _chunkId = aliasedChunkId;
        _index = aliasedIndex;
        _sortValue = aliasedSortValue;
        _cardTemplate = cardTemplate;

        _hasLoadedCardTemplate.set(true);
        _hasLoadedCollection.set(true);

        _unpersisted.set(!persisted);

        // A sideloaded element is kept apart. It wins in getContentElement and makes
        // isTopLevelCollection false.
        if (aliasedToContentElement.isSideloaded()) {
            _sideloadedContentElement = aliasedToContentElement;
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    public Collection getCollection() {
        // Lazy load the _collection object when called.
        synchronized (_hasLoadedCollection) {
            // getAndSet inside the monitor lets only one caller replace the id-only Collection
            // with the full row. If the query fails, the flag stays true and the id-only object is
            // kept without retrying.
            if (!_hasLoadedCollection.getAndSet(true) && _collection != null) {
                synchronized (Collection.DATABASE_LOCK) {
                    try {
                        _collection = Collection.getDao().queryForId(_collection.getId());
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection from Database");
                    }
                }
            }
        }

        _readLock.lock();
        try {
            return _collection;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return the sideloaded, versioned or unversioned ContentElement, or null if it could not be loaded
     */
    public ContentElement<?> getContentElement() {
        // If we have a sideloaded ContentElement, return that
        if (_sideloadedContentElement != null) {
            return _sideloadedContentElement;
        }

        _readLock.lock();
        try {
            // Versioned elements are looked up by id and type on first use and then cached.
            // Unversioned elements always read the reference's current value. A SQLException falls
            // through and returns null.
            if (isVersioned()) {
                if (_versionedContentElement == null) {
                    _versionedContentElement =
                        ContentElement.queryById(
                                _contentElementIdentifier,
                                _contentElementType.toString());
                }
                return _versionedContentElement;
            }
            return getUnversionedReference().getCurrent();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem getting a ContentElement");
        } finally {
            _readLock.unlock();
        }

        return null;
    }

    public boolean isVersioned() {
        _readLock.lock();
        try {
            // FILTERED_COLLECTION and VIEW are unversioned (VIEW also logs a warning). Every other
            // type is versioned.
            switch (_contentElementType) {
                case FILTERED_COLLECTION:
                    return false;
                case VIEW:
                    DpsLog.w(DpsLogCategory.MODEL, "CollectionElement contains an unfiltered collection");
                    return false;
                default:
                    return true;
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void setChunkId(final int chunkId) {
        _writeLock.lock();
        try {
            _chunkId = chunkId;
            // Clearing the flag makes the next persist() write the new chunk id.
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    public int getChunkId() {
        _readLock.lock();
        try {
            return _chunkId;
        } finally {
            _readLock.unlock();
        }
    }

    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        } finally {
            _readLock.unlock();
        }
    }

    public void setIndex(final int index) {
        _writeLock.lock();
        try {
            _index = index;
            // Clearing the flag makes the next persist() write the new index.
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Is this CollectionElement intended to have a Card created for it
     */
    public boolean isViewable() {
        ContentElement<?> contentElement = getContentElement();
        // A null content element counts as viewable, because instanceof is false for null.
        return !(contentElement instanceof Banner || contentElement instanceof DynamicBanner);
    }

    public int getId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSortValue() {
        _readLock.lock();
        try {
            return _sortValue;
        } finally {
            _readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate() {
        // Lazy load the _cardTemplate object when called. In some cases, the CardTemplate will
        // have already been loaded in a CollectionElement.
        synchronized(_hasLoadedCardTemplate) {
            // Same one-time lazy load as getCollection. A failed query leaves the id-only
            // CardTemplate in place.
            if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    try {
                        _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                    }
                }
            }
        }

        _readLock.lock();
        try {
            return _cardTemplate;
        } finally {
            _readLock.unlock();
        }
    }

    public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() {
        return _changedSignal;
    }

    public UnversionedReference<ContentElement> getUnversionedReference() {
        // Only a successful load is cached. A failed or empty lookup leaves the field null and is
        // tried again on the next call.
        if (_unversionedContentElement == null ) {
            try {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    _unversionedContentElement =
                            UnversionedReference.getDao().queryForId(_contentElementIdentifier);
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e,
                        "Failed to load Unversioned Collection reference form the Database");
            }
        }
        return _unversionedContentElement;
    }

    public void backgroundPersist() {
        // Runs persist() on the executor. A failure is only logged at debug level and is not
        // reported to the caller.
        _executor.execute(new Runnable(){

            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.d(DpsLogCategory.DATABASE, "Fail to persist CollectionElement");
                }
            }
        });
    }

    public void resetScrollPosition() {
        ScrollPosition scrollPosition = null;
        // A null position clears the stored one. With forceSignalDispatch false, clearing a
        // non-null position never dispatches the changed signal.
        NavigationController.ScrollDescriptor descriptor = new NavigationController.ScrollDescriptor(this, false);
        setScrollPosition(scrollPosition, descriptor, false);
        backgroundPersist();
    }

    /**
     * Track the position that was last scrolled to for this CollectionElement.
     *
     * @param scrollPosition       the new position
     * @param descriptor           NavigationController.ScrollDescriptor
     * @param forceSignalDispatch  force signal dispatch even if scroll position is equivalent
     */
    public void setScrollPosition(final ScrollPosition scrollPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch) {
        // Null is accepted and means "clear". An invalid non-null position is rejected with
        // nothing changed.
        if (scrollPosition != null && !scrollPosition.isValid()) {
            DpsLog.e(DpsLogCategory.MODEL, "Scroll position is invalid. Ignoring. %s", scrollPosition);
            return;
        }

        boolean requiresDispatch = forceSignalDispatch;

        // We will want the set call to be concurrently threadsafe.
        _writeLock.lock();
        // Captured while holding the write lock so the change event reports the value that was
        // actually replaced.
        ScrollPosition oldScrollPosition = _scrollPosition;
        try {
            // Both null: no change. Exactly one null: replace and mark dirty, with no dispatch
            // unless forced. Both set and different: replace, and dispatch only if the interval
            // index window differs.
            if (_scrollPosition != null || scrollPosition != null) {
                if (_scrollPosition == null || scrollPosition == null) {
                    _scrollPosition = scrollPosition;
                    _persisted.set(false);
                }
                else {
                    if (!_scrollPosition.equals(scrollPosition)) {
                        // We require a dispatch if the scroll position is not equivalent to what was stored before
                        // However, if the interval window is the same we don't require that we dispatch a changed signal
                        requiresDispatch |= !_scrollPosition.equalsIntervalIndexWindow(scrollPosition);

                        _scrollPosition = scrollPosition;
                        _persisted.set(false);
                    }
                }
            }
        }
        finally {
            _writeLock.unlock();
        }

        if (_versionedContentElement != null) {
            DpsLog.v(DpsLogCategory.MODEL, "CollectionElement %s setScrollPosition %s", _versionedContentElement.getName(), _scrollPosition);
        } else if (_unversionedContentElement != null) {
            DpsLog.v(DpsLogCategory.MODEL, "CollectionElement %s setScrollPosition %s", _unversionedContentElement.getEntityId(), _scrollPosition);
        }

        // The signal is dispatched after the write lock is released, so listeners run without it
        // held.
        if (requiresDispatch) {
            _changedSignal.dispatch(PropertyChange.createList(this, "scrollPosition", oldScrollPosition, scrollPosition, descriptor));
        }
    }

    public ScrollPosition getScrollPosition() {
        _readLock.lock();
        try {
            return _scrollPosition;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Setter for isReady
     */
    public void setReady(final boolean isReady) {
        List<PropertyChange<CollectionElement>> properties = null;
        // A signal goes out only when the value actually changes. Setting the same value again is
        // silent.
        if (isReady != _isReady) {
            properties = PropertyChange.createList(this, "isReady", _isReady, isReady);
            _isReady = isReady;
        }
        if (properties != null && !properties.isEmpty()) {
            _changedSignal.dispatch(properties);
        }
    }

    public boolean isReady() {
        return _isReady;
    }

    public void setPaywallShown(final boolean paywallPassed) {
        List<PropertyChange<CollectionElement>> properties = null;
        // A signal goes out only when the value actually changes. Setting the same value again is
        // silent.
        if (paywallPassed != _isPaywallShown) {
            properties = PropertyChange.createList(this, "isPaywallShown", _isPaywallShown, paywallPassed);
            _isPaywallShown = paywallPassed;
        }
        if (properties != null && !properties.isEmpty()) {
            _changedSignal.dispatch(properties);
        }
    }

    public boolean isPaywallShown() {
        return _isPaywallShown;
    }

    public boolean canUpdate() {
        // Only unversioned elements can update. The decision then rests with their reference.
        return !isVersioned() && getUnversionedReference().canUpdate();
    }

    @Override
    public void postConstruct() {
        // After this, shouldPostConstruct returns false. _changedSignal is null until this runs,
        // so setters that dispatch must not be called earlier.
        _hasPostConstructed = true;

        _changedSignal = _signalFactory.createSignal();

        // Ensure that unversioned elements have a valid reference object
        if (_versionedContentElement != null && !isVersioned()) {
            _unversionedContentElement = _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(), _versionedContentElement);
        }

        // Sanity check - if we encounter an invalid persisted scroll position we will simply clear it.
        if (_scrollPosition != null && !_scrollPosition.isValid()) {
            DpsLog.e(DpsLogCategory.MODEL, "We persisted an invalid scroll position to a CollectionElement. Clearing scroll position. %s", _scrollPosition);
            _scrollPosition = null;
        }
    }

    /**
     * Do not persist any CollectionElement where the owning collection is search
     */
    private boolean shouldPersist() {
        // A null owning collection still persists. Only search collections are skipped.
        return _collection == null || !_collection.isSearch();
    }

    @Override
    public void persist() throws SQLException {
        if (shouldPersist()) {
            _readLock.lock();
            try {
                // Writes at most once per dirty period. Once unpersisted, or when constructed with
                // persisted false, it never writes. The read lock keeps locked setters from
                // changing fields during the write.
                if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                    try {
                        synchronized (DATABASE_LOCK) {
                            CollectionElement.getDao().createOrUpdate(this);
                        }
                    } catch (SQLException | RuntimeException e) {
                        _persisted.set(false);
                        throw e;
                    }
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void unpersist() throws SQLException {
        if (shouldPersist()) {
            _writeLock.lock();
            try {
                // Deletes at most once. Setting _persisted afterwards stops later persist() calls
                // from writing the row back.
                if (!_unpersisted.getAndSet(true)) {
                    synchronized (DATABASE_LOCK) {
                        CollectionElement.getDao().delete(this);
                    }
                    _persisted.set(true);
                }
            } finally {
                _writeLock.unlock();
            }
        }
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(final Operation<?> operation) {
        // Registration and completion take the write lock so they cannot interleave with locked
        // field reads.
        _writeLock.lock();
        try {
            _operationOwnerDelegate.registerOperation(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void operationComplete(final Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(final ModificationKey modificationKey) {
        return _operationOwnerDelegate.validateKey(modificationKey);
    }

    /**
     * A collection is considered a topLevelCollection if there is no _collection (Collection
     * chain can be traced back to a top level nav section) and if there is no
     * _sideloadedContentElement (collection belongs to another ContentElement)
     *
     * @return true if this collection satisfies the constraints for a top level collection
     */
    public boolean isTopLevelCollection() {
        // Top level means the element has no owning collection and no sideloaded owner.
        return _collection == null && _sideloadedContentElement == null;
    }

}
