package com.prirerex.Android.model;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EdgeAuthToken;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base model object stored through ORMLite. Its id has the form type + "::::" + selfHref. Readers
 * take _readLock and writers take _writeLock. Each change clears _persisted, and persist() writes
 * the entity only when that flag is false.
 */
public class Entity<T extends Entity> implements OperationOwner, Persistent {

    /**
     * Looks in content elements first, then in the DAO for the given type, keyed by selfHref. A
     * type not listed below, or a row not found, gives null.
     */
    public static Entity<?> queryForId(String selfHref, String type) throws SQLException {
        Entity e = ContentElement.queryById(selfHref, type);
        if (e == null) {
            switch (type) {
                case "Publication":
                    e = Publication.getDao().queryForId(selfHref);
                    break;
                case "Layout":
                    e = Layout.getDao().queryForId(selfHref);
                    break;
                case "CardTemplate":
                    e = CardTemplate.getDao().queryForId(selfHref);
                    break;
                case "SharedResource":
                    e = SharedResource.getDao().queryForId(selfHref);
                    break;
                default:
                    e = null;
            }
        }

        return e;
    }

    @Inject
    SignalFactory _signalFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    EntityFactory _entityFactory;

    /**
     * universally unique id in the form of ${type}::::${href}
     */
    @DatabaseField(columnName = "id", id = true)
    protected String _id = "";

    /**
     * type of this entity, gained from splitting the id up
     */
    protected String _type;

    /**
     * href of this entity, gained by splitting the id up
     */
    protected String _selfHref;

    /**
     * shorter uuid for this entity, shared between entity versions
     */
    @DatabaseField(columnName = "entityId", indexName = "entityQueryIndex")
    protected String _entityId;

    /**
     * id of the publication that this entity is in
     */
    private String _publicationId;

    /**
     * a reference to the publication that this entity is in
     */
    @DatabaseField(columnName = "publicationId", foreign = true)
    private UnversionedReference<Publication> _publication;

    /**
     * href for the latest version of this entity
     */
    @DatabaseField(columnName = "latestVersion")
    protected String _latestVersionHref;

    /**
     * name of this entity
     */
    @DatabaseField(columnName = "name")
    private String _name;

    /**
     * version string for this entity
     */
    @DatabaseField(columnName = "version")
    private String _version;

    /**
     * publication date of this entity
     */
    @DatabaseField(columnName = "published", indexName = "entityQueryIndex")
    private Date _published;

    /**
     * creation date of this entity
     */
    @DatabaseField(columnName = "created")
    private Date _created;

    /**
     * modification date of this entity
     */
    @DatabaseField(columnName = "modified", indexName = "entityQueryIndex")
    private Date _modified;

    /**
     * Time that the current entity entitlement token was created, in seconds ("Unix time")
     */
    @DatabaseField(columnName = "edgeAuthTokenTimestamp")
    private long _edgeAuthTokenTimestamp = 0;

    /**
     * Duration of current entity entitlement token in seconds
     */
    @DatabaseField(columnName = "edgeAuthTokenDuration")
    private long _edgeAuthTokenDuration = 0;

    /**
     * Current entity entitlement token
     */
    @DatabaseField(columnName = "edgeAuthToken")
    private String _edgeAuthToken;

    /**
     * Scope for current entity entitlement token
     */
    @DatabaseField(columnName = "edgeAuthTokenScope")
    private String _edgeAuthTokenScope;

    /**
     * Store whether or not we are a shell
     */
    @DatabaseField(columnName = "isShell")
    private boolean _isShell = false;

    /**
     * Internal lock used to guard critical state and prevent concurrency violations.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    /**
     * Guards the entity's fields. Getters take the read lock, while updateWith and
     * setEdgeAuthToken take the write lock.
     */
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    protected boolean _hasPostConstructed = false;

    /**
     * True means the stored row matches memory. It is cleared by every change and set again by
     * persist().
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * Set only for sideloaded entities, so persist() never writes them.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Private booleans for lazy loading
     */
    private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    private AtomicBoolean _haveLoadedPublication = new AtomicBoolean(false);

    /**
     * Tracks registered operations and checks the ModificationKey that updateWith requires.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * Guards refresh() so that only one refresh operation is started at a time.
     */
    protected final Object _refreshLock = new Object();

    /**
     * Signals
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

    /**
     * Entity timeline for Entitlement
     */
    private EdgeAuthToken _edgeAuthTokenWrapper = null;

    /**
     * Fixed at construction, since the no-arg path always sets it to false.
     */
    private final boolean _isSideloaded;

    /**
     * ORMLite and the injection adapter build instances through this constructor. The state comes
     * from the store, so the instance starts as persisted.
     */
    public Entity() {
        _persisted.set(true);
        _isSideloaded = false;
    }

    /**
     * Creates a new entity from the given entity descriptor
     *
     * @param desc entity descriptor to use to create the entity from
     */
    public Entity(EntityDescriptor desc) {
        // we need current state changing operation loaded on creation
        _haveLoadedCurrentStateChangingOperation.set(true);

        // we do too
        _haveLoadedPublication.set(true);

        // set up primary keys
        _id = getType() + "::::" + desc.selfHref;
        _entityId = desc.entityId;
        _publicationId = desc.publicationId;

        // set up links
        if (desc.links != null) {
            // set latest version href
            if (desc.links.containsKey("browsePageLatestVersion")) {
                // "browsePageLatestVersion" takes precedence over "latestVersion" when both links
                // are present.
                _latestVersionHref = desc.links.get("browsePageLatestVersion").href;
            }
            else if (desc.links.containsKey("latestVersion")) {
                _latestVersionHref = desc.links.get("latestVersion").href;
            }
        }

        // set up metadata
        _name = desc.name;
        _version = desc.version;
        _published = desc.published;
        _created = desc.created;
        // Descriptor fields are boxed and may be null, unlike the primitive fields here.
        _isShell = PrimitiveUtils.safeAssign(desc.isShell);
        // A missing published date becomes epoch 0, so this indexed column is never null for new
        // entities.
        if (_published == null) {
            _published = new Date(0L);
        }
        // A shell gets epoch 0 as its modified date, so the first real modified date from
        // updateWith differs and is recorded as a change.
        if (_isShell) {
            _modified = new Date(0L);
        } else {
            _modified = desc.modified;
        }

        // set up edge auth token timeline
        _edgeAuthToken = desc.edgeAuthToken;
        // Timestamp and duration are in seconds, and their sum is the token's expiry time.
        _edgeAuthTokenTimestamp = PrimitiveUtils.safeAssign(desc.edgeAuthTokenTimestamp);
        _edgeAuthTokenDuration = PrimitiveUtils.safeAssign(desc.edgeAuthTokenDuration);
        _edgeAuthTokenScope = desc.edgeAuthTokenScope;

        // sideloaded entities are never persisted
        _isSideloaded = desc.isSideloaded;
        // Marking a sideloaded entity unpersisted makes persist() return without touching the
        // database.
        _unpersisted.set(desc.isSideloaded);
    }

    /**
     * Kicks off an entity refresh operation if there is not one currently executing
     *
     * @return the operation that is performing the refresh
     */
    public EntityRefreshOperation refresh() {
        // Serializes callers so that at most one refresh is started. Another kind of current
        // operation does not stop a new refresh from starting.
        synchronized (_refreshLock) {
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof EntityRefreshOperation) {
                return (EntityRefreshOperation)op;
            }

            op = _operationFactory.createEntityRefreshOperation(this);
            try {
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return (EntityRefreshOperation)op;
        }
    }

    public EntityDescriptor jsonToDescriptor(final InputStream json) throws EntityDeliveryServiceParserException {
        return null;
    }

    /**
     * Updates the entity using the provided entity descriptor, automatically emits signals for
     * changed properties.
     *
     * @param key The {@link ModificationKey} that allows modifying this entity
     * @param desc     {@link EntityDescriptor} for the entity we are updating
     * @param suppressChangeSignal Whether or not to dispatch events about the changes we just encountered
     *
     * @return the list of changes from updating that will be emitted from the changed signal
     */
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // The key is checked before the lock is taken, so an invalid caller changes nothing.
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
        try {
            // In every block below, a null descriptor field means "leave unchanged", so updateWith
            // can never clear a field to null. Each real change is recorded with its old and new
            // value.
            if (desc.entityId != null && (_entityId == null || !_entityId.equals(desc.entityId))) {
                changeList.add(new PropertyChange(this, "entityId", _entityId, desc.entityId, caller));
                _entityId = desc.entityId;
            }
            if (desc.publicationId != null && (_publicationId == null || !_publicationId.equals(desc.publicationId))) {
                changeList.add(new PropertyChange(this, "publicationId", _publicationId, desc.publicationId, caller));
                _publicationId = desc.publicationId;
                // The reference id gets a "urn:" prefix. For example, publicationId "p1" is looked
                // up as "urn:p1".
                _publication = _entityFactory.getOrCreateUnversionedReference("urn:" + _publicationId, null);
            }
            // Only the "latestVersion" link is read here, whereas the constructor prefers
            // "browsePageLatestVersion".
            if (desc.links != null && desc.links.get("latestVersion") != null) {
                String newUri = desc.links.get("latestVersion").href;

                if (!newUri.equals(_latestVersionHref)) {
                    changeList.add(new PropertyChange(this, "latestVersion", _latestVersionHref, newUri, caller));
                    _latestVersionHref = newUri;
                }
            }
            if (desc.name != null && !desc.name.equals(_name)) {
                changeList.add(new PropertyChange(this, "name", _name, desc.name, caller));
                _name = desc.name;
            }
            if (desc.version != null && !desc.version.equals(_version)) {
                changeList.add(new PropertyChange(this, "version", _version, desc.version, caller));
                _version = desc.version;
            }
            if (desc.published != null && !desc.published.equals(_published)) {
                changeList.add(new PropertyChange(this, "published", _published, desc.published, caller));
                _published = desc.published;
            }
            if (desc.created != null && !desc.created.equals(_created)) {
                changeList.add(new PropertyChange(this, "created", _created, desc.created, caller));
                _created = desc.created;
            }
            if (desc.modified != null && !desc.modified.equals(_modified)) {
                changeList.add(new PropertyChange(this, "modified", _modified, desc.modified, caller));
                _modified = desc.modified;
            }
            if (desc.edgeAuthToken != null && !desc.edgeAuthToken.equals(_edgeAuthToken)) {
                changeList.add(new PropertyChange(this, "edgeAuthToken", _edgeAuthToken, desc.edgeAuthToken, caller));
                _edgeAuthToken = desc.edgeAuthToken;
            }
            // The null check must come first. Comparing the boxed Long with the primitive unboxes
            // it and would throw on null.
            if (desc.edgeAuthTokenTimestamp != null && _edgeAuthTokenTimestamp != desc.edgeAuthTokenTimestamp) {
                changeList.add(new PropertyChange(this, "edgeAuthTokenTimestamp", _edgeAuthTokenTimestamp, desc.edgeAuthTokenTimestamp, caller));
                _edgeAuthTokenTimestamp = desc.edgeAuthTokenTimestamp;
            }
            if (desc.edgeAuthTokenDuration != null && _edgeAuthTokenDuration != desc.edgeAuthTokenDuration) {
                changeList.add(new PropertyChange(this, "edgeAuthTokenDuration", _edgeAuthTokenDuration, desc.edgeAuthTokenDuration, caller));
                _edgeAuthTokenDuration = desc.edgeAuthTokenDuration;
            }
            if (desc.edgeAuthTokenScope != null && !desc.edgeAuthTokenScope.equals(_edgeAuthTokenScope)) {
                changeList.add(new PropertyChange(this, "edgeAuthTokenScope", _edgeAuthTokenScope, desc.edgeAuthTokenScope, caller));
                _edgeAuthTokenScope = desc.edgeAuthTokenScope;
            }
            // _isShell is autoboxed for equals. Setting the primitive field from desc.isShell is
            // safe because it was checked for null above.
            if (desc.isShell != null && !desc.isShell.equals(_isShell)) {
                changeList.add(new PropertyChange(this, "isShell", _isShell, desc.isShell, caller));
                _isShell = desc.isShell;
            }

            // if we have a change worth doing something about:
            if (!changeList.isEmpty()) {
                // reconstruct the timeline wrapper
                _edgeAuthTokenWrapper = null;
                // persist ourselves
                _persisted.set(false);
            }
        } finally {
            // The lock is released before dispatch, so listeners never run while the write lock is
            // held. If an exception occurs partway through, the changes applied so far are still
            // dispatched.
            _writeLock.unlock();
            // signal all the changes, if there were any
            if (!changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }

        // The list is returned even when the signal is suppressed, so the caller can dispatch or
        // inspect the changes itself.
        return changeList;
    }

    public String getId() {
        splitId();

        return _id;
    }

    public String getType() {
        splitId();

        return _type;
    }

    public String getSelfHref() {
        splitId();

        return _selfHref;
    }

    /**
     * Splits the id into its type and self href parts, once.
     */
    protected void splitId() {
        // For example, "Article::::/a/b" gives type "Article" and selfHref "/a/b". The split runs
        // once, because _selfHref is then non-null. An id without "::::", such as the default "",
        // leaves both fields null.
        synchronized (_id) {
            if (_selfHref == null && _id.contains("::::")) {
                String[] idParts = _id.split("::::");
                _type = idParts[0];
                _selfHref = idParts[1];
            }
        }
    }

    public String getEntityId() {
        _readLock.lock();
        try {
            return _entityId;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLatestVersionHref() {
        _readLock.lock();
        try {
            return _latestVersionHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getName() {
        _readLock.lock();
        try {
            return _name;
        } finally {
            _readLock.unlock();
        }
    }

    public String getVersion() {
        _readLock.lock();
        try {
            return _version;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getPublished() {
        _readLock.lock();
        try {
            return _published;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getCreated() {
        _readLock.lock();
        try {
            return _created;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getModified() {
        _readLock.lock();
        try {
            return _modified;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Set the new Entity Entitlement Token Timeline
     */
    public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken) {
        // Passing null clears the token: token and scope become null, and timestamp and duration
        // become 0.
        _writeLock.lock();
        try {
            String timelinetoken = null;
            long timelineTimestamp = 0;
            long timelineDuration = 0;
            String timelinescope = null;
            
            if (edgeAuthToken != null) {
                // Times are compared in seconds. For example, timestamp 1000 and duration 600 keep
                // the contents token valid until 1600.
                if (Objects.equals(_edgeAuthTokenScope, "contents") &&
                        Objects.equals(edgeAuthToken.scope, "thumbnail") &&
                        (System.currentTimeMillis() / 1000) < (_edgeAuthTokenTimestamp + _edgeAuthTokenDuration)) {
                    // Tried to set a thumbnails-only timeline over a contents timeline that is currently valid.
                    return;
                }
                // If we have a token, ignore the passed in token if it is shorter than the current one.
                if (getEdgeAuthToken() != null && getEdgeAuthToken().isValid() &&
                        edgeAuthToken.timestamp + edgeAuthToken.duration < (_edgeAuthTokenTimestamp + _edgeAuthTokenDuration)
                        ) {
                    return;
                }
                timelinetoken = edgeAuthToken.token;
                timelineTimestamp = edgeAuthToken.timestamp;
                timelineDuration = edgeAuthToken.duration;
                timelinescope = edgeAuthToken.scope;

                DpsLog.d(DpsLogCategory.ENTITLEMENT, "Setting edgeAuthToken on %s: %d:%d:%s", getName(), timelineTimestamp, timelineDuration, timelinescope);
            } else {
                DpsLog.d(DpsLogCategory.ENTITLEMENT, "Clearing edgeAuthToken on %s", getName());
            }
            
            // The wrapper is replaced together with the stored fields, so getEdgeAuthToken returns
            // the passed object, or null after clearing.
            _edgeAuthTokenWrapper = edgeAuthToken;
            _edgeAuthToken = timelinetoken;
            _edgeAuthTokenTimestamp = timelineTimestamp;
            _edgeAuthTokenDuration = timelineDuration;
            _edgeAuthTokenScope = timelinescope;

            // Marks the entity dirty so that the next persist() writes the new token. Rejected
            // tokens return early and leave the flag untouched.
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Get a wrapper to access the Entity Entitlement Token Timeline
     * 
     * @return EdgeAuthToken obj if there is a token present, null otherwise.
     */
    public EdgeAuthToken getEdgeAuthToken() {
        _readLock.lock();
        try {
            // Built lazily from the stored columns. updateWith nulls the wrapper when anything
            // changes, so the next call rebuilds it from the current fields.
            if (_edgeAuthTokenWrapper == null && _edgeAuthToken != null) {
                _edgeAuthTokenWrapper = new EdgeAuthToken(_edgeAuthToken, _edgeAuthTokenTimestamp, _edgeAuthTokenDuration, _edgeAuthTokenScope);
            }

            return _edgeAuthTokenWrapper;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Get if this entity is a shell or not
     *
     * @return Boolean TRUE if this is a shell, FALSE otherwise
     */
    public Boolean isShell() {
        _readLock.lock();
        try {
            // Boxed from a primitive, so this never returns null.
            return _isShell;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSideloaded() {
        _readLock.lock();
        try {
            return _isSideloaded;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Retrieves the publication reference associated with this entity
     *
     * @return the publication unversioned reference for this entity
     */
    public UnversionedReference<Publication> getPublication() {
        // ensure that we have potentially lazy loaded the reference from
        // our db if it had been queried before here
        synchronized (_haveLoadedPublication) {
            // The reference is loaded from the database at most once per instance. Entities built
            // from a descriptor start with this flag true, so only the no-arg path queries here.
            if (!_haveLoadedPublication.getAndSet(true)) {
                try {
                    // Database access for unversioned references is serialized on this shared
                    // lock.
                    synchronized (UnversionedReference.DATABASE_LOCK) {
                        // If no row matches, the reference becomes null. On SQLException the
                        // previous value is kept.
                        _publication = UnversionedReference.getDao().queryForId(_publication.getEntityId());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Unversioned Publication " +
                            "reference from Database");
                }
            }
        }

        _readLock.lock();
        try {
            return _publication;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Retrieves the changed signal for this entity, executed when an entity's properties are
     * modified
     *
     * @return The signal that will be dispatched when changes are made to this entity
     */
    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public void postConstruct() {
        // Setting the flag first makes shouldPostConstruct return false from now on.
        _hasPostConstructed = true;
        // set up injected members
        _changedSignal = _signalFactory.createSignal();

        // A publication references itself by entityId. A SharedResource uses publicationId as is.
        // Other entities prefix it with "urn:", as updateWith does.
        if (_publication == null) {
            // set up publication reference when injecting content elements
            if (this instanceof Publication) {
                _publication = _entityFactory.getOrCreateUnversionedReference(getEntityId(), (Publication)this);
            } else if (_publicationId != null) {
                if (this instanceof SharedResource) {
                    _publication = _entityFactory.getOrCreateUnversionedReference(_publicationId, null);
                } else {
                    _publication = _entityFactory.getOrCreateUnversionedReference("urn:" + _publicationId, null);
                }
            }
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet lets only one caller write per change. The flag is cleared again if the
            // write throws, so a later persist() retries the write.
            if (!_persisted.getAndSet(true)) {
                // A sideloaded entity still consumes the dirty flag here but is never written.
                if (_unpersisted.get()) {
                    return;
                }

                try {
                    synchronized (getDatabaseLock()) {
                        getInternalDao().createOrUpdate((T)this);
                    }
                } catch (SQLException | RuntimeException e) {
                    _persisted.set(false);
                    throw e;
                }

                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%x persisted.", getClass().getSimpleName(), _id, hashCode());
            }
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Runs persist() on the executor. A database failure is logged and not rethrown.
     */
    public void backgroundPersist() {
        _executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", Entity.this);
                }
            }
        });
    }

    protected Dao<T, String> getInternalDao() throws SQLException {
        return null;
    }

    protected Object getDatabaseLock() {
        return null;
    }

    /**
     * Retrieves a map of current operations that the entity is marked as performing.
     * 
     * @return map of String href keys to Operation wrappers denoting current 
     * operations performed
     */
    public Map<String, Operation<?>> getCurrentOperations() {
        return _operationOwnerDelegate.getCurrentOperations();
    }

    /**
     * If there is an operation currently saved as the in flight operation, it will be returned.
     * Else, null will be returned.
     *
     * @return an inflight operation that is still processing,
     * null if there is no operation that is currently running
     */
    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    @Override
    public String toString() {
        String ret = this.getClass().getName() + ":" + this.getId();

        if (isShell()) {
            ret += " [shell]";
        }

        return ret;
    }

    /**
     * Determines if this entity is similar enough to another entity to warrant an update being
     * merited or not
     *
     * @param desc value object entity descriptor to compare this entity's similarity against
     *
     * @return true if this entity is similar enough to be updated, false if not
     */
    public boolean isSimilar(EntityDescriptor desc) {
        // just synonymize to isSame
        return isSame(desc);
    }

    /**
     * Determines if this entity is pointing to the same entity as the provided entity descriptor
     *
     * @param desc value object entity descriptor describing the entity to compare against
     *
     * @return true if this entity is the same as the provided, false if not
     */
    public boolean isSame(EntityDescriptor desc) {
        // The comparison uses the id format of the constructor. Two null versions count as equal.
        return getId().equals(getType() + "::::" + desc.selfHref) &&
                Objects.equals(getVersion(), desc.version);
    }

    /**
     * @return whether this entity is versioned (has a version string)
     */
    public boolean isVersioned() {
        // These four types never carry a version string. All others are treated as versioned.
        switch (EntityType.parse(this)) {
            case FILTERED_COLLECTION:
            case VIEW:
            case PUBLICATION:
            case SHARED_RESOURCE:
                return false;
            default:
                return true;
        }
    }
}
