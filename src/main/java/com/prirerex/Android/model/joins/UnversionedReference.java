/*
 * Holds one entity's current and latest versions under a single id, stores them as an ORMLite row,
 * and decides when the latest version replaces the current one. Static injection supplies the
 * PersistenceManager that getDao uses to build the shared DAO, and member injection supplies the
 * signal factory, executor and operation factory. postConstruct must run after injection, because
 * it creates the changed signal that the setters dispatch on. Rows read from the database hold
 * id-only version stubs that are loaded fully on first access. Changes clear the persisted flag,
 * and persist writes only while that flag is clear.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.operation.update.EntityUpdateCheckOperation;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class UnversionedReference<T extends Entity> implements OperationOwner, Persistent {

	@Inject
	static PersistenceManager _persistenceManager;
	
	/**
	 * Built on the first getDao call from the statically injected PersistenceManager and shared by
	 * every instance after that.
	 */
	static Dao<UnversionedReference, String> _dao = null;	

	/**
	 * Static injection must have run first, since the first call dereferences _persistenceManager.
	 */
	public static Dao<UnversionedReference, String> getDao() throws SQLException {
		if (_dao == null) {		
			_dao = _persistenceManager.createDao(UnversionedReference.class);
		}
		return _dao;
	}
	/**
	 * One monitor for all instances, so createOrUpdate calls from different references run one at
	 * a time.
	 */
	public static final Object DATABASE_LOCK = new Object();
	
	@DatabaseField(columnName="forceAutoUpdate")
	private boolean _forceAutoUpdate = false;
	
	/**
	 * The current version of the object represented by this reference.
	 */
	@DatabaseField(columnName="currentVersion", foreign = true)
	private T _currentVersion;
	/**
	 * The latest version of the object represented by this reference.
	 */
	@DatabaseField(columnName="latestVersion", foreign = true)
	private T _latestVersion;

	/**
	 * See explanation on shouldTryAutoUpdate.
	 */
	@DatabaseField(columnName="tryAutoUpdate")
	private boolean _tryAutoUpdate;
	/**
	 * Carries no DatabaseField, so like the visibility timestamp it starts at its default whenever
	 * a row is reloaded.
	 */
	private boolean _tryAutoVisibilityUpdate = false;
	/**
	 * Stays -1 until setVisibilityExpireTimestamp is called.
	 */
	private long _visibilityExpireTimestamp = -1;
	
	/**
	 * postConstruct sets this, and shouldPostConstruct returns its negation.
	 */
	private boolean _hasPostConstructed = false;
	/**
	 * Reentrant, so code holding the write lock, such as setLatest, can still call getCurrent,
	 * getLatest and update, which take the read lock.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	
	/**
	 * These start false, so a reference built by the no-argument constructor loads each version
	 * once; the data constructor sets them true because it is given full objects.
	 */
	private final AtomicBoolean _hasLoadedCurrent = new AtomicBoolean(false);
	private final AtomicBoolean _hasLoadedLatest = new AtomicBoolean(false);

	/**
	 * True means storage already matches the fields, which is why the no-argument constructor sets
	 * it for rows read from the database.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	/**
	 * While true, persist skips writing entirely.
	 */
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	/**
	 * Null until postConstruct, so any path that dispatches on it needs postConstruct to have run.
	 */
	protected SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;
	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject OperationFactory _operationFactory;
	
	/**
	 * False only for search collections, whose references are never written to the database.
	 */
	private final boolean _shouldPersist;
	
	/**
	 * Holds the operations this reference owns; the check methods scan it to reuse an update check
	 * that is already registered.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	
	@DatabaseField(columnName="entityId", id = true)
	protected String _id;
	
	UnversionedReference() { 
		_persisted.set(true);
		_shouldPersist = true;
	}
	
	/**
	 * Makes the find-or-create step of the check methods atomic, so two callers cannot each start
	 * a new check.
	 */
	protected final Object _updateCheckLock = new Object();
	
	/**
	 * Both versions start out equal, so canUpdate is false until setLatest brings a different
	 * item.
	 */
	public UnversionedReference(String entityId, T current) {
		_id = entityId;
		_currentVersion = current;
		_latestVersion = current;
		_tryAutoUpdate = false;
		_forceAutoUpdate = false;
		_tryAutoVisibilityUpdate = false;

		// This must come after the assignment of _currentVersion, because it inspects that field.
		_shouldPersist = assignShouldPersist();
		
		_hasLoadedCurrent.set(true);
		_hasLoadedLatest.set(true);
	}
	
	/**
	 * For example, a Collection whose isSearch is true gives false, while any other current
	 * version, null included, gives true.
	 */
	private boolean assignShouldPersist() {
		return !(_currentVersion instanceof Collection) || !((Collection)_currentVersion).isSearch();
	}
	
	public String getEntityId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * @return the current version of the object this reference represents, loaded from the
	 * database on first access.
	 */
	public T getCurrent() {
		// Because getAndSet runs inside the monitor, the load is attempted once; a failed query
		// still leaves the flag set, so the stub is kept and the load is not retried.
		synchronized(_hasLoadedCurrent) {
			if (!_hasLoadedCurrent.getAndSet(true) && _currentVersion != null) {
				try {
					// Replaces the foreign-key stub, which ORMLite fills with the id, with the
					// full row looked up by id and type.
					_currentVersion = (T) Entity.queryForId(_currentVersion.getId(), _currentVersion.getType());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the current version from Database");
				}
			}
		}
		_readLock.lock();
		try {
			return _currentVersion;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * @return the latest version of the object this reference represents, loaded from the
	 * database on first access.
	 */
	public T getLatest() {
		synchronized(_hasLoadedLatest) {
			if (!_hasLoadedLatest.getAndSet(true) && _latestVersion != null) {
				try {
					_latestVersion = (T) Entity.queryForId(_latestVersion.getId(), _latestVersion.getType());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the latest version from Database");
				}
			}
		}
		_readLock.lock();
		try {
			return _latestVersion;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * @return Whether or not we should try to make _latestVersion the current version when it
	 * arrives. Unlike shouldForceAutoUpdate, this may be true while the current version is
	 * sideloaded.
	 */
	public boolean shouldTryAutoUpdate() {
		_readLock.lock();
		try {
			return _tryAutoUpdate;
		} finally {
			_readLock.unlock();
		}
	}
	
	/*
	 * Sets whether the next latest version should automatically replace the current version.
	 * Changes are persisted and reported through the changed signal.
	 */
	public void setTryAutoUpdate(boolean shouldTryAutoUpdate) {
		// The change is recorded under the lock and dispatched after it is released. Reporting the
		// old value as the negation of the new one is correct here, because the signal fires only
		// on a real flip.
		boolean changed = false;
		_writeLock.lock();
		try {
			if (_tryAutoUpdate != shouldTryAutoUpdate) {
				_tryAutoUpdate = shouldTryAutoUpdate;
				_persisted.set(false);
				changed = true;
			}
		} finally {
			_writeLock.unlock();
		}
		if (changed) {
			_changedSignal.dispatch(PropertyChange.createList(this, "tryAutoUpdate", !_tryAutoUpdate, _tryAutoUpdate));
		}
	}
	
	/**
	 * @return Whether or not we should automatically set _latestVersion as _currentVersion ASAP.
	 * This is never set while _currentVersion is sideloaded.
	 */
	public boolean shouldForceAutoUpdate() {
		_readLock.lock();
		try {
			return _forceAutoUpdate;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * The request is dropped while the current version is sideloaded; a null current version
	 * counts as not sideloaded.
	 */
	public void setForceAutoUpdate(boolean shouldForceAutoUpdate) {
		T current = getCurrent();
		if (current == null || !current.isSideloaded()) {
			_writeLock.lock();
			_forceAutoUpdate = shouldForceAutoUpdate;
			_persisted.set(false);
			_writeLock.unlock();
		}
	}
	/**
	 * @return Whether or not the next latest version should replace the current version because
	 * of a visibility update.
	 */
	public boolean shouldTryAutoVisibilityUpdate() {
		_readLock.lock();
		try {
			return _tryAutoVisibilityUpdate;
		} finally {
			_readLock.unlock();
		}
	}
	/**
	 * This flag is not a column, so clearing _persisted only rewrites the other fields.
	 */
	public void setTryAutoVisibilityUpdate(boolean shouldTryAutoVisibilityUpdate) {
		_writeLock.lock();
		_tryAutoVisibilityUpdate = shouldTryAutoVisibilityUpdate;
		_persisted.set(false);
		_writeLock.unlock();
	}
	
	public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal() {
		return _changedSignal;
	}
	
	/**
	 * Compares the two versions with equals, after loading either one from the database if needed.
	 */
	public boolean canUpdate() {
		return !getCurrent().equals(getLatest());
	}
	
	public long getVisibilityExpireTimestamp() {
		_readLock.lock();
		try {
			return _visibilityExpireTimestamp;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * The pin-state check is skipped when userAcknowledged is true, which is how setLatest forces
	 * the switch.
	 */
	public void update(boolean userAcknowledged) {
		// switch to the latest version only if the user acknowledged it, the entity is not a
		// collection, or the collection has no pin state set
		if (userAcknowledged || !(_currentVersion instanceof Collection)
				|| ((FilteredCollection)_currentVersion).isPinStateSet(FilteredCollection.PinState.NONE)) {
			_writeLock.lock();
			try {
				// canUpdate's getters take the read lock, which the thread holding the write lock
				// may acquire. The signal below is dispatched while the write lock is held.
				if (canUpdate()) {
					T oldCurrent = _currentVersion;
					_currentVersion = _latestVersion;

					_persisted.set(false);
					_changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldCurrent, _currentVersion));
					backgroundPersist();
				}
			} finally {
				_writeLock.unlock();
			}
		}
	}
	
	public void setLatest(T item) {	
		_writeLock.lock();
		try {
			// An item that is equal to the current latest but has a different self href still
			// counts as new.
			if (!item.equals(getLatest()) || !Objects.equals(item.getSelfHref(), getLatest().getSelfHref())) {
				T oldLatest = getLatest();

				_latestVersion = item;

				_persisted.set(false);

				// When a full version arrives and the current version is a shell, the current
				// version is replaced at once, with no flags needed.
				if (!getLatest().isShell() && getCurrent().isShell()) {
					// a shell current version is replaced as soon as a full version arrives
					T oldCurrent = _currentVersion;
					_currentVersion = _latestVersion;
					setUpdateCompleted();
					_changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldCurrent, _currentVersion));
				} else if(_tryAutoVisibilityUpdate || _forceAutoUpdate
						|| (!(_currentVersion instanceof SharedResource) && _tryAutoUpdate)) {
					// The flags are cleared before update(true) switches versions. For a
					// SharedResource current version, tryAutoUpdate alone never triggers this
					// branch; only the visibility or force flag does.
					setUpdateCompleted();
					update(true);
				} else {
					// Otherwise only the latest version moves, and listeners see the update as
					// available.
					_changedSignal.dispatch(PropertyChange.createList(this, "latestVersion", oldLatest, _latestVersion));
				}
				// Runs after any of the three branches, since each one cleared the persisted flag.
				backgroundPersist();
			}
		} finally {
			_writeLock.unlock();
		}
	}
	
	public void setVisibilityExpireTimestamp(long visibilityExpireTimestamp) {
		_writeLock.lock();
		_visibilityExpireTimestamp = visibilityExpireTimestamp;		
		_writeLock.unlock();
	}
	
	public EntityUpdateCheckOperation checkForUpdate() {
		return checkForUpdate(false, false);
	}
	
	/**
	 * Returns any registered EntityUpdateCheckOperation instead of starting another one. Otherwise
	 * the operation is chosen by the current version's type, Publication first, then
	 * FilteredCollection. Both flags reach only the collection check.
	 */
	public EntityUpdateCheckOperation checkForUpdate(boolean isTopLevelCollection, boolean forceVisibilityCheck) {		
		synchronized(_updateCheckLock) {
			for(Operation<?> operation : getCurrentOperations().values()) {
				if (operation instanceof EntityUpdateCheckOperation) {
					return (EntityUpdateCheckOperation) operation;
				}
			}
			
			Operation<?> operation;
			
			if (this.getCurrent() instanceof Publication) {
				operation = _operationFactory.createPublicationUpdateCheckOperation((UnversionedReference<Publication>)(UnversionedReference)this);
			} else if (this.getCurrent() instanceof FilteredCollection) {	
				operation = _operationFactory.createCollectionUpdateCheckOperation((UnversionedReference<FilteredCollection>)(UnversionedReference)this, isTopLevelCollection, forceVisibilityCheck);
			} else {
				operation = _operationFactory.createEntityUpdateCheckOperation(this);
			}
			
			try {
				// A DoubleStartException is logged, and the operation is still returned.
				operation.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
			}
	        return (EntityUpdateCheckOperation)operation;
		}
	}
	
	/**
	 * Only filtered collections get a check; any other type returns null. The found or new
	 * operation is resumed rather than started.
	 */
	public EntityUpdateCheckOperation checkForVisibility() {
		synchronized (_updateCheckLock) {
			if (this.getCurrent() instanceof FilteredCollection) {
				Operation<?> operation = getOrCreateCollectionVisibilityCheckOperation();
				operation.resume();
				return (EntityUpdateCheckOperation)operation;
			}
			return null;
		}
	}
	
	/**
	 * Any registered EntityUpdateCheckOperation is returned, so this can hand back a running
	 * update check instead of a new visibility check.
	 */
	private EntityUpdateCheckOperation getOrCreateCollectionVisibilityCheckOperation() {
		
		synchronized(_updateCheckLock) {
			for(Operation<?> operation : getCurrentOperations().values()) {
				if (operation instanceof EntityUpdateCheckOperation) {
					return (EntityUpdateCheckOperation) operation;
				}
			}
			
			return _operationFactory.createCollectionVisibilityCheckOperation((UnversionedReference<FilteredCollection>)(UnversionedReference)this);
		}
	}
	
	/**
	 * Clears all three auto-update flags. Only the two persisted flags dispatch a change and mark
	 * the row unsaved.
	 */
	public void setUpdateCompleted() {
		_writeLock.lock();
		try {
			if (_tryAutoUpdate) {
				_tryAutoUpdate = false;
				_changedSignal.dispatch(PropertyChange.createList(this, "tryAutoUpdate", true, _tryAutoUpdate));
				_persisted.set(false);
			}
			if (_forceAutoUpdate) {
				_forceAutoUpdate = false;
				_changedSignal.dispatch(PropertyChange.createList(this, "forceAutoUpdate", true, _forceAutoUpdate));
				_persisted.set(false);
			}
			if (_tryAutoVisibilityUpdate) {
				_tryAutoVisibilityUpdate = false;
			}
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}
	/**
	 * Creates the changed signal and registers this object in the DAO's object cache under its id,
	 * then writes it on the executor.
	 */
	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(UnversionedReference.class, getEntityId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
		}
		backgroundPersist();
	}
	
	/**
	 * Example: after setTryAutoUpdate(true), the flag is false, so the first persist writes the
	 * row and sets the flag; a second call does nothing until another change clears it.
	 */
	@Override
	public void persist() throws SQLException {
		if (_shouldPersist) {
			_readLock.lock();
			try {
				// The flag is set before writing. If createOrUpdate throws, the flag is cleared again
				// so a later persist() retries.
				if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
					try {
						synchronized (DATABASE_LOCK) {
							getDao().createOrUpdate(this);
						}
					} catch (SQLException | RuntimeException e) {
						_persisted.set(false);
						throw e;
					}
					
					DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%x persisted.", this.getClass().getSimpleName(), this._id, this.hashCode());
				}
			} finally {
				_readLock.unlock();
			}
		}
	}
	
	/**
	 * Any SQLException is logged on the executor thread rather than thrown to the caller.
	 */
	public void backgroundPersist() {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", UnversionedReference.this);
				}
				
			}
		});
	}
	
	/**
	 * All owner bookkeeping is delegated to _operationOwnerDelegate.
	 */
	public Map<String, Operation<?>> getCurrentOperations() {
		return _operationOwnerDelegate.getCurrentOperations();
	}
	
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
	public boolean validateKey(ModificationKey modificationKey) {
		return _operationOwnerDelegate.validateKey(modificationKey);
	}
}
