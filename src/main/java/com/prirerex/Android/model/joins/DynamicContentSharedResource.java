/*
 * Base for persisted rows that join one DynamicContent to one SharedResource, stored through
 * ORMLite with the pair kept unique by the two uniqueCombo columns. Rows loaded from the database
 * come through the no-argument constructor and are marked as persisted, while new rows carry their
 * Resource in memory. After injection fills the signal factory and shared-resource utilities,
 * postConstruct creates the symbolic link file when none was stored and builds the change signal.
 * Operation tracking is handed to a delegate, and a read/write lock guards the getters.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class DynamicContentSharedResource implements OperationOwner, Persistent
{
	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField(columnName = "dynamicContent", foreign = true, index = true, uniqueCombo = true)
	protected DynamicContent _dynamicContent;

	@DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
	private File _symbolicLinkFrom = null;

	private boolean _hasPostConstructed = false;

	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	@DatabaseField(columnName = "sharedResource", foreign = true, uniqueCombo = true)
	private UnversionedReference<SharedResource> _sharedResource;

	@Inject
	SignalFactory           _signalFactory;
	@Inject
	SharedResourceUtils     _sharedResourceUtils;
	@Inject
	BackgroundExecutor      _executor;

	/**
	 * Not a database field, so only the public constructor sets it, and it stays null on rows
	 * loaded from the database.
	 */
	private Resource _resource = null;

	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	private SignalFactory.SignalImpl<List<PropertyChange<DynamicContentSharedResource>>> _changedSignal;

	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	protected final AtomicBoolean _hasLoadedDynamicContent = new AtomicBoolean(false);
	private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

	DynamicContentSharedResource()
	{
		// Used when ORMLite builds the object from an existing row, so the object starts out as
		// already persisted.
		_persisted.set(true);
	}

	public DynamicContentSharedResource(DynamicContent dynamicContent, Resource resource, UnversionedReference<SharedResource> sharedResource)
	{
		_dynamicContent = dynamicContent;
		_resource = resource;
		_sharedResource = sharedResource;
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	public UnversionedReference<SharedResource> getSharedResource()
	{
		synchronized(_hasLoadedSharedResource)
		{
			// getAndSet marks the reference as loaded before the query runs, so only the first
			// call queries the DAO; if the query throws, the error is logged, the id-only
			// reference is kept, and no later call retries.
			if(!_hasLoadedSharedResource.getAndSet(true) && (_sharedResource != null))
			{
				synchronized(UnversionedReference.DATABASE_LOCK)
				{
					try
					{
						_sharedResource = UnversionedReference.getDao().queryForId(_sharedResource.getEntityId());
					} catch(SQLException e)
					{
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}

				}
			}
		}

		_readLock.lock();
		try
		{
			return _sharedResource;
		} finally
		{
			_readLock.unlock();
		}
	}

	public File getSymbolicLinkFrom()
	{
		_readLock.lock();
		try
		{
			return _symbolicLinkFrom;
		} finally
		{
			_readLock.unlock();
		}
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;

		//if the symbolic link file is null then create one so we can use it
		if(_symbolicLinkFrom == null)
		{
			// Needs _sharedResourceUtils to be injected already, so postConstruct must run after
			// injectMembers.
			_symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(_resource);
		}

		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation)
	{
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}
}
