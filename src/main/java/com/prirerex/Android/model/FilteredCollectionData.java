/*
 * Database record for one filtered collection, keyed by collection id, holding pin state, download
 * flags, last access time, visibility data and the local storage id with the two directories named
 * after it. Each setter and each lazy fill of an unset value clears _persisted, and persist writes
 * the row only while that flag is false and _unpersisted is false. After injection, postConstruct
 * must run once: it creates the change signal, registers the object in the DAO's cache and
 * schedules a background write. Search collections are never written. The DAO is a shared static
 * built lazily from the statically injected PersistenceManager.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class FilteredCollectionData implements Persistent {

    /**
     * The static injection of _persistenceManager must have happened before the first call,
     * because the DAO is created from it on demand and then reused.
     */
    public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(FilteredCollectionData.class);
        }
        return _dao;
    }

    public String getCollectionId() {
        return _collectionId;
    }

    public String getVisibilityHash() {
        return _visibilityHash;
    }

    public HashMap<String, Boolean> getVisibilityMap() {
        return _visibilityMap;
    }

    public int getPinState() {
        return _pinState;
    }

    public long getLastAccessedTime() {
        return _lastAccessedTime;
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            synchronized (_haveLoadedTempRoot) {
                // The fill runs at most once per object. A null stored value becomes a directory
                // under the external cache dir, or under the internal cache dir when the external
                // one is missing, named by the local storage id. For example, id "x" gives
                // cacheDir/x, and the object is marked as needing a write.
                if (!_haveLoadedTempRoot.getAndSet(true)) {
                    if (_tempRoot == null) {
                        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
                        if (cacheDir == null) {
                            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
                            cacheDir = MainApplication.getAppContext().getCacheDir();
                        }
                        _tempRoot = new File(cacheDir, getLocalStorageId());
                        _persisted.set(false);
                    }
                }
                return _tempRoot;
            }
        } finally {
            _readLock.unlock();
        }
    }

    public String getLocalStorageId() {
        _readLock.lock();
        try {
            synchronized (_haveLoadedLocalStorageId) {
                // Objects from the public constructor already have an id and the loaded flag set,
                // so a fresh UUID is generated here only for objects from the no-arg constructor
                // that have a null id.
                if (!_haveLoadedLocalStorageId.getAndSet(true)) {
                    if (_localStorageId == null) {
                        _localStorageId = UUID.randomUUID().toString();
                        _persisted.set(false);
                    }
                }
                return _localStorageId;
            }
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Same once-only fill-in as getTempRoot, placing the directory under the external files dir,
     * falling back to the internal files dir when Android has no external one.
     */
    public File getRoot() {
        _readLock.lock();
        try {
            synchronized (_haveLoadedRoot) {
                if (!_haveLoadedRoot.getAndSet(true)) {
                    if (_root == null) {
                        // getLocalStorageId takes the read lock again, which the reentrant read
                        // lock allows. The root and the temp root therefore share one directory
                        // name under different parents.
                        _root = new File(MainApplication.getFilesRoot(), getLocalStorageId());
                        _persisted.set(false);
                    }
                }
                return _root;
            }
        } finally {
            _readLock.unlock();
        }
    }

    public int getDownloadFlags() {
        return _downloadFlags;
    }

    /**
     * Setters only mark the object as changed; the row is written when persist or
     * backgroundPersist runs next.
     */
    public void setPinState(int pinState) {
        _pinState = pinState;
        _persisted.set(false);
    }

    public void setLastAccessedTime(long lastAccessedTime) {
        _lastAccessedTime = lastAccessedTime;
        _persisted.set(false);
    }

    public void setTempRoot(File tempRoot) {
        _tempRoot = tempRoot;
        _persisted.set(false);
    }

    public void setLocalStorageId(String localStorageId) {
        _localStorageId = localStorageId;
        _persisted.set(false);
    }

    public void setRoot(File root) {
        _root = root;
        _persisted.set(false);
    }

    public void setDownloadFlags(int downloadFlags) {
        _downloadFlags = downloadFlags;
        _persisted.set(false);
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;

        // The signal is created here rather than in a constructor because _signalFactory is
        // injected into members after construction.
        _changedSignal = _signalFactory.createSignal();

        try {
            ((ModelObjectCache) getDao().getObjectCache())
                    .silentPut(FilteredCollectionData.class, _collectionId, this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an FilteredCollectionData to the ModelObjectCache");
        }

        backgroundPersist();
    }

    @Override
    public void persist() throws SQLException {
        if (_isSearch) {
            return;
        }

        _readLock.lock();
        try {
            // getAndSet marks the object persisted before writing, so of several concurrent calls
            // holding the read lock only the first one writes. For example, after setPinState the
            // next persist writes and the one after skips. On failure the flag is reset so a later
            // call retries. DATABASE_LOCK serializes writes across all instances.
            if (!_unpersisted.get() && !_persisted.getAndSet(true)) {
                try {
                    synchronized (DATABASE_LOCK) {
                        getDao().createOrUpdate(this);
                    }
                } catch (SQLException | RuntimeException e) {
                    _persisted.set(false);
                    throw e;
                }
                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%x persisted.",
                        getClass().getSimpleName(),
                        _collectionId,
                        hashCode());
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        // Runs persist on the injected executor; an SQLException is logged there instead of
        // reaching the caller.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", FilteredCollectionData.this);
                }
            }
        });
    }

    // ******************************************************************************************** //
    // Static Properties
    // ******************************************************************************************** //
    static Dao<FilteredCollectionData, String> _dao = null;
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    static PersistenceManager _persistenceManager;

    // ******************************************************************************************** //
    // Members
    // ******************************************************************************************** //

    @DatabaseField(columnName="collectionId", id=true)
    private String _collectionId = null;

    /**
     * Pin state as an int bitmask, starting at the NONE mask.
     */
    @DatabaseField(columnName="pinState")
    protected int _pinState = FilteredCollection.PinState.NONE.mask;

    @DatabaseField(columnName="tempRoot", dataType=DataType.SERIALIZABLE)
    protected File _tempRoot = null;

    @DatabaseField(columnName="localRoot", dataType=DataType.SERIALIZABLE)
    protected File _root = null;

    @DatabaseField(columnName="downloadFlags")
    protected int _downloadFlags = FilteredCollection.DownloadPart.NOTHING.mask;

    @DatabaseField(columnName="lastAccessedTime")
    protected long _lastAccessedTime;

    /**
     * The whole map is stored serialized in one column.
     */
    @DatabaseField(columnName="visibilityMap", dataType=DataType.SERIALIZABLE)
    private HashMap<String, Boolean> _visibilityMap = null;

    @DatabaseField(columnName="visibilityHash")
    private String _visibilityHash = null;

    @DatabaseField(columnName="localStorageId")
    protected String _localStorageId;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    BackgroundExecutor _executor;

    protected SignalFactory.SignalImpl<List<PropertyChange<FilteredCollectionData>>> _changedSignal;

    private boolean _hasPostConstructed = false;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

    protected final Lock _readLock = _lock.readLock(), _writeLock = _lock.writeLock();

    /**
     * True while memory matches the last written or loaded row; it starts true for objects from
     * the no-arg constructor and false for new collections.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * While true, persist skips the write whatever the state of _persisted.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Each flag makes its lazy fill run at most once and also serves as the monitor for that fill.
     */
    private final AtomicBoolean _haveLoadedTempRoot = new AtomicBoolean(false);
    private final AtomicBoolean _haveLoadedRoot = new AtomicBoolean(false);
    private final AtomicBoolean _haveLoadedLocalStorageId = new AtomicBoolean(false);

    // ******************************************************************************************** //
    // Constructors
    // ******************************************************************************************** //

    FilteredCollectionData() {
        super();
        // State read from a database row already matches that row, so the object starts as
        // persisted.
        _persisted.set(true);
        _isSearch = false;
    }

    public FilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        super();
        // Visibility data is copied only when the descriptor carries a visibility response;
        // otherwise both fields stay null. A fresh storage id is marked as loaded so
        // getLocalStorageId keeps it.
        _collectionId = FilteredCollection.generateId(collectionDescriptor);
        if (collectionDescriptor.contentVisibilityResponse != null) {
            _visibilityHash = collectionDescriptor.contentVisibilityResponse.hash;
            _visibilityMap = collectionDescriptor.contentVisibilityResponse.contentVisibilityMap;
        }
        _localStorageId = UUID.randomUUID().toString();
        _haveLoadedLocalStorageId.set(true);

        _isSearch =  PrimitiveUtils.safeAssign(collectionDescriptor.isSearch);
    }
    /**
     * Not a database column, so objects built by the no-arg constructor always have false and are
     * never treated as search collections.
     */
    private final boolean _isSearch;
}
