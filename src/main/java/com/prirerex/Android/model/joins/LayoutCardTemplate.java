/*
 * Persisted join row linking one Layout to one CardTemplate, with the pair kept unique through a
 * shared index. Rows read from the database hold id-only references, which getLayout and
 * getCardTemplate replace with full objects on first access; rows built with both objects mark
 * them as already loaded. postConstruct subscribes to the card template's change signal so that a
 * width or height change invalidates the layout. persist writes the row through a DAO that is
 * created lazily from the statically injected PersistenceManager.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class LayoutCardTemplate implements Persistent
{
	/**
	 * Shared by all instances and created on the first getDao call, so the static
	 * PersistenceManager must be injected before then.
	 */
	static Dao<LayoutCardTemplate, Integer> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	@Inject
	static PersistenceManager _persistenceManager;

	public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException
	{
		if(_dao == null)
			_dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
		return _dao;
	}

	@DatabaseField(generatedId = true)
	private int _id;

	/**
	 * Both columns use the index name queryIndex and belong to one uniqueCombo, so a given layout
	 * and card template pair can appear in only one row.
	 */
	@DatabaseField(columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
	private Layout _layout;

	@DatabaseField(columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
	private CardTemplate _cardTemplate;
	private boolean _hasPostConstructed = false;

	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);
	private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
	private AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	@SuppressWarnings("unused")
	LayoutCardTemplate()
	{
		// Only reached when ORMLite builds the object from an existing row, so persist skips
		// writing it again.
		_persisted.set(true);
	}
	
	public LayoutCardTemplate(Layout layout, CardTemplate cardTemplate)
	{
		_layout = layout;
		_cardTemplate = cardTemplate;
		_hasLoadedLayout.set(true);
		_hasLoadedCardTemplate.set(true);
	}

	public Layout getLayout()
	{
		// The unlocked check skips the write lock once loading is done. The getAndSet under the
		// write lock lets only one thread run the query, and a failed query is logged but not
		// retried, which leaves the id-only Layout in place.
		if(!_hasLoadedLayout.get())
		{
			_writeLock.lock();
			try
			{
				if(!_hasLoadedLayout.getAndSet(true) && (_layout != null))
				{
					synchronized(Layout.DATABASE_LOCK)
					{
						try
						{
							_layout = Layout.getDao().queryForId(_layout.getId());
						} catch(SQLException e)
						{
							DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
						}
					}
				}
			} finally
			{
				_writeLock.unlock();
			}
		}
		_readLock.lock();
		try
		{
			return _layout;
		} finally
		{
			_readLock.unlock();
		}
	}

	public CardTemplate getCardTemplate()
	{
		if(!_hasLoadedCardTemplate.get())
		{
			_writeLock.lock();
			try
			{
				if(!_hasLoadedCardTemplate.getAndSet(true) && (_cardTemplate != null))
				{
					synchronized(CardTemplate.DATABASE_LOCK)
					{
						try
						{
							_cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
						} catch(SQLException e)
						{
							DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
						}
					}
				}
			} finally
			{
				_writeLock.unlock();
			}
		}

		_readLock.lock();
		try
		{
			return _cardTemplate;
		} finally
		{
			_readLock.unlock();
		}
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
	}

	@Override
	public void persist() throws SQLException
	{
		// A read lock is enough here, because it keeps the lazy loaders, which take the write
		// lock, from swapping references while the row is being written.
		_readLock.lock();
		try
		{
			// Writes at most once. A failed createOrUpdate clears the flag again, so a later call
			// retries. Once _unpersisted is set, nothing is written.
			if(!_persisted.getAndSet(true) && !_unpersisted.get())
			{
				try
				{
					synchronized(DATABASE_LOCK)
					{
						getDao().createOrUpdate(this);
					}
				} catch(SQLException | RuntimeException e)
				{
					_persisted.set(false);
					throw e;
				}
			}
		} finally
		{
			_readLock.unlock();
		}
	}

	private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler = new Signal.Handler<List<PropertyChange<CardTemplate>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<CardTemplate>> data)
		{
			for(PropertyChange<CardTemplate> change : data)
			{
				// Only width and height changes reach the layout, and invalidate is called once
				// for each matching change in the list.
				if(change.getPropertyName().equals("width") || change.getPropertyName().equals("height"))
				{
					getLayout().invalidate();
				}
			}
		}
	};
}
