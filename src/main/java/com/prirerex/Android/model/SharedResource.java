/*
 * Models a downloadable shared resource stored as an ORMLite row, holding its local and temporary
 * folders, manifest link, last-modified stamp and a bit set of download progress. Reads take a
 * read lock and writes take a write lock. Setters that change a stored column clear _persisted,
 * while setManifestJson dispatches a change signal after the lock is released. The static
 * persistence manager and signal factory must be injected before the first instance exists. The
 * getOrCreate methods return the running state-changing operation of the asked type, or ask the
 * operation factory for a new one.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.model.vo.SharedResourceDescriptor;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.download.SharedResourceDownloadOperation;
import com.prirerex.Android.operation.download.SharedResourceJsonDownloadOperation;
import com.prirerex.Android.operation.download.SharedResourceJsonParseOperation;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable()
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent {
    @Inject static PersistenceManager _persistenceManager;
    @Inject static SignalFactory _signalFactory;
    /**
     * Shared by every instance; getDao creates it on its first call and returns the same object
     * afterwards.
     */
    static Dao<SharedResource, String> _dao = null;
    /**
     * One monitor for all SharedResource instances, handed to the base class through
     * getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "lastAccessedTime")
    protected long _lastAccessedTime;
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null; // root of tmp folder shared resource downloading - in cache folder
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;
    /**
     * Bit set of DownloadPart masks, starting at 0; for example JSON plus JSON_RESOURCES is stored
     * as 2 | 4 = 6.
     */
    @DatabaseField(columnName = "downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;
    /**
     * Guards the column fields and the manifest: getters take the read lock so readers can run
     * together, and setters take the write lock.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Held by each getOrCreate method so that reading the current operation and creating a new one
     * happen as one step with respect to the other getOrCreate calls.
     */
    private final Object _stateChangingOperationLock = new Object();
    /**
     * Has no DatabaseField, so it is kept only in memory, and setting it does not clear
     * _persisted.
     */
    private ManifestJsonDescriptor _manifestJson = null;
    @DatabaseField(columnName = "localStorageId")
    protected String _localStorageId;
    @DatabaseField(columnName = "manifestJsonHref")
    protected String _manifestJsonHref;
    @DatabaseField(columnName = "lastModified")
    private String _lastModified;
    /**
     * Not a column; getSymbolicLinkTo fills it on first use and keeps it.
     */
    private volatile File _symbolicLinkTo = null;

    /**
     * Built per instance from the static factory, so constructing a SharedResource before static
     * injection throws NullPointerException here.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal = _signalFactory.createSignal();

    public static Dao<SharedResource, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
        }
        return _dao;
    }

    /**
     * Used by the injection adapter's get; leaves every field at its declared default.
     */
    SharedResource() {
    }

    /**
     * Each mask except NOTHING is a distinct bit, so several parts can be combined in
     * _downloadFlags; NOTHING is 0, meaning no bit set.
     */
    public enum DownloadPart {
        NOTHING(0), DOWNLOAD_INITIATED(1), JSON(2), JSON_RESOURCES(4), PURGE_IN_PROGRESS(8);
        public final int mask;

        private DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    /**
     * A fresh random id names both the folder under the files root and the one under the cache
     * dir, so each resource gets its own pair of folders.
     */
    public SharedResource(SharedResourceDescriptor sharedResourceDescriptor) {
        super(sharedResourceDescriptor);

        _localStorageId = UUID.randomUUID().toString();
        _root = new File(MainApplication.getFilesRoot(), _localStorageId);
        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        if (cacheDir == null) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
            //If external cache dir is null, we will use internal cache dir
            cacheDir = MainApplication.getAppContext().getCacheDir();
        }
        _tempRoot = new File(cacheDir, _localStorageId);
        _manifestJsonHref = sharedResourceDescriptor.selfHref;
        _lastModified = sharedResourceDescriptor.lastModified;
    }

    /**
     * After the base setup, puts this object into the DAO's object cache under its id. The cast
     * requires that cache to be a ModelObjectCache. A SQLException from getting the DAO is only
     * logged, and the object then stays out of the cache.
     */
    @Override
    public void postConstruct() {
        super.postConstruct();
        try {
            ModelObjectCache membersCache = (ModelObjectCache) getInternalDao().getObjectCache();
            membersCache.silentPut(SharedResource.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an SharedResource to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "SharedResource";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return null;
    }

    /**
     * Throws IllegalArgumentException unless the key validates. The signal is dispatched only
     * after the write lock is released, so listener code never runs while this object is
     * write-locked.
     */
    public void setManifestJson(ModificationKey modificationKey, Object source, ManifestJsonDescriptor manifestJson) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        List<PropertyChange<SharedResource>> signals = new ArrayList<PropertyChange<SharedResource>>();
        _writeLock.lock();
        try {
            // Reference comparison: passing an equal but distinct descriptor still counts as a
            // change and fires a signal.
            if (manifestJson != _manifestJson) {
                signals.add(new PropertyChange<SharedResource>(this, "manifestJson", _manifestJson, manifestJson, source));
                _manifestJson = manifestJson;
            }
        } finally {
            _writeLock.unlock();
        }
        if (!signals.isEmpty()) {
            _changedSignal.dispatch(signals);
        }
    }

    public ManifestJsonDescriptor getManifestJson() {
        _readLock.lock();
        try {
            return _manifestJson;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Dao<SharedResource, String> getInternalDao() throws SQLException {
        return SharedResource.getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    public String getManifestJsonHref() {
        _readLock.lock();
        try {
            return _manifestJsonHref;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Looks only at the JSON_RESOURCES bit (4): flags 6 give true, flags 2 give false.
     */
    public boolean isInstalled() {
        _readLock.lock();
        try {
            return (_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Throws when called with no parts. DOWNLOAD_INITIATED, JSON, JSON_RESOURCES and
     * PURGE_IN_PROGRESS each require their bit to be set. With flags 2, (JSON) gives true, while
     * (JSON, JSON_RESOURCES) gives false because 2 & 4 is 0. NOTHING returns true at once when the
     * flags are 0.
     */
    public boolean isDownloaded(DownloadPart... downloadPart) {
        _readLock.lock();
        try {
            if (downloadPart.length == 0) throw new IllegalArgumentException("Must specify at least one part");
            for (DownloadPart part : downloadPart) {
                switch (part) {
                    case NOTHING:
                        if (_downloadFlags == 0) return true;
                        break;
                    case DOWNLOAD_INITIATED:
                    case JSON:
                    case JSON_RESOURCES:
                    case PURGE_IN_PROGRESS:
                        if ((_downloadFlags & part.mask) == 0) return false;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
            return true;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Parts are applied in argument order. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS
     * replace the whole bit set with their own mask. JSON and JSON_RESOURCES add their bit, but
     * first clear everything while a purge is marked. For example, flags 8 with (JSON) gives 0,
     * then 2; flags 1 with (JSON, JSON_RESOURCES) gives 3, then 7; (JSON, NOTHING) ends at 0.
     */
    public void setDownloaded(ModificationKey modificationKey, DownloadPart... downloadPart) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;
            for (DownloadPart part : downloadPart) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        _downloadFlags = part.mask;
                        break;
                    case JSON:
                    case JSON_RESOURCES:
                        if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
                            _downloadFlags = DownloadPart.NOTHING.mask;
                        }
                        _downloadFlags |= part.mask;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            // Only the net change counts: a sequence that ends at the starting value leaves
            // _persisted untouched.
            if (preUpdate != _downloadFlags) _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Builds the same path the constructor gave _root, but from the current external files dir,
     * or the internal one when there is none.
     * Concurrent first callers may each build it, yielding equal File objects.
     */
    public File getSymbolicLinkTo() {
        _readLock.lock();
        try {
            // Once built, the path is kept for this object's lifetime, so a later change of the
            // files root does not alter it.
            if (_symbolicLinkTo == null) {
                String destFilePath = getLocalStorageId();
                _symbolicLinkTo = new File(MainApplication.getFilesRoot(), destFilePath);
            }
            return _symbolicLinkTo;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLastModified() {
        _readLock.lock();
        try {
            return _lastModified;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Clears _persisted only when the value differs; a null argument throws NullPointerException
     * from equals.
     */
    public void setLastModified(String lastModified) {
        _writeLock.lock();
        try {
            if (!lastModified.equals(_lastModified)) {
                _lastModified = lastModified;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Takes effect only while _entityId is still null; any later call is ignored, even with a
     * different id.
     */
    public void setEntityId(String entityId) {
        _writeLock.lock();
        try {
            if (_entityId == null) {
                _entityId = entityId;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Clears _persisted only when the href differs; a null argument throws NullPointerException
     * from equals.
     */
    public void setLatestVersionHref(String latestVersionHref) {
        _writeLock.lock();
        try {
            if (!latestVersionHref.equals(_latestVersionHref)) {
                _latestVersionHref = latestVersionHref;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * If the current state-changing operation is already a JSON download, it is returned and the
     * arguments are ignored; otherwise the factory builds a new one for this resource.
     */
    public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(Collection collection, DynamicContent dynamicContent) throws IOException {
        synchronized (_stateChangingOperationLock) {
            Operation operation = getCurrentStateChangingOperation();
            if (operation instanceof SharedResourceJsonDownloadOperation) {
                return (SharedResourceJsonDownloadOperation) operation;
            }
            
            return _operationFactory.createSharedResourceJsonDownloadOperation(collection, dynamicContent, this);
        }
    }

    /**
     * Reuses a running parse operation, otherwise asks the factory for one.
     */
    public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation operation = getCurrentStateChangingOperation();
            if (operation instanceof SharedResourceJsonParseOperation) {
                return (SharedResourceJsonParseOperation) operation;
            }
            return _operationFactory.createSharedResourceJsonParseOperation(this);
        }
    }

    /**
     * A reused download operation keeps whatever progress listener it was created with; the one
     * passed here goes only to a newly created operation.
     */
    public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        synchronized (_stateChangingOperationLock) {
            Operation operation = getCurrentStateChangingOperation();
            if (operation instanceof SharedResourceDownloadOperation) {
                return (SharedResourceDownloadOperation) operation;
            }
            return _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
        }
    }

    @Override
    public String toString() {
        return "[SharedResource " + getId() + " -- " + hashCode() + "]";
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public String getLocalStorageId() {
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }



}
