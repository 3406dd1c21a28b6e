/*
 * Account record stored through ORMLite, with an id, a title, and permission and publication lists
 * stored as serialized columns. After loading, postConstruct registers the instance in the DAO's
 * ModelObjectCache and subscribes to each publication's logo signal. A logo change then clears the
 * persisted flag, so the next persist call writes the row again. persist writes under the read
 * lock and the shared DATABASE_LOCK, and backgroundPersist runs the same write on the injected
 * executor. The DAO and the persistence manager are static and shared by every account.
 */
package com.prirerex.Android.model.preflight;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount>
{
   /**
    * Set by the static injection adapter; getDao needs it before its first call.
    */
   @Inject static PersistenceManager _persistenceManager;

   @Inject BackgroundExecutor _executor;

   protected final ReentrantReadWriteLock _lock =
         new ReentrantReadWriteLock();
   protected final Lock _readLock = _lock.readLock();
   protected final Lock _writeLock = _lock.writeLock();

   private boolean _hasPostConstructed = false;
   /**
    * True once the current state has been written; cleared by a publication logo change or by a
    * failed write.
    */
   protected final AtomicBoolean _persisted = new AtomicBoolean(false);
   private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

   @DatabaseField(columnName="id", id=true)
   private String _id;

   @DatabaseField(columnName="title")
   private String _title;

   /**
    * Stored as a serialized blob, so PreflightPublication's writeObject and readObject format
    * decides what can be read back.
    */
   @DatabaseField(columnName="permissions", dataType=DataType.SERIALIZABLE)
   private ArrayList<String> _permissions;

   @DatabaseField(columnName="publications", dataType=DataType.SERIALIZABLE)
   private ArrayList<PreflightPublication> _publications;

   /**
    * Created lazily by getDao and shared by every MasterAccount instance.
    */
   static Dao<MasterAccount, String> _dao = null;
   public static final Object DATABASE_LOCK = new Object();

   /**
    * Creates the DAO on the first call from the injected PersistenceManager and returns the stored
    * one afterwards, so static injection must already have set _persistenceManager.
    */
   public static Dao<MasterAccount, String> getDao() throws SQLException
   {
      if (_dao == null)
         _dao = _persistenceManager.createDao(MasterAccount.class);
      return _dao;
   }

   /**
    * Default constructor, used by ORMLite and the injection adapter
    */
   public MasterAccount()
   {
      // ORMLite requires a no-argument constructor
   }

   public MasterAccount(
         String id,
         String title,
         ArrayList<String> permissions,
         ArrayList<PreflightPublication> publications)
   {
      _id = id;
      _title = title;
      _permissions = permissions;
      _publications = publications;
   }

   public String getTitle()
   {
      return _title;
   }

   public List<String> getPermissions()
   {
      return _permissions;
   }

   public List<PreflightPublication> getPublications()
   {
      return _publications;
   }

   // A changed publication logo marks this account as needing to be persisted again
   private final Signal.Handler<String> _publicationsChangedHandler = new Signal.Handler<String>() {
      @Override
      public void onDispatch(String catalogId)
      {
         _persisted.set(false);
      }
   };

   @Override
   public void postConstruct()
   {
      // Set before cache registration, so shouldPostConstruct returns false even if registration
      // fails.
      _hasPostConstructed = true;

      try
      {
         ((ModelObjectCache)getDao().getObjectCache())
               .silentPut(MasterAccount.class, _id, this);
      }
      catch (SQLException e)
      {
         DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
      }

      // Requires a non-null publication list; each publication then clears _persisted through the
      // handler whenever its logo changes.
      for (PreflightPublication pub : _publications)
      {
         pub.getLogoChangedSignal().add(_publicationsChangedHandler);
      }
   }

   @Override
   public boolean shouldPostConstruct()
   {
      return !_hasPostConstructed;
   }

   /**
    * Writes at most once per change. getAndSet lets only one concurrent caller through. If the
    * write throws, the flag is cleared so a later call writes again.
    */
   @Override
   public void persist() throws SQLException
   {
      _readLock.lock();

      try
      {
         // Example: the first call sees false, sets it true and writes; a second call before any
         // logo change sees true and skips. While _unpersisted is true the write is skipped, but
         // getAndSet has still left _persisted true.
         if (!_persisted.getAndSet(true) && !_unpersisted.get())
         {
            // DATABASE_LOCK serializes writes to this table from every MasterAccount instance.
            synchronized (DATABASE_LOCK) {
               try
               {
                  getDao().createOrUpdate(this);
               }
               catch (SQLException e)
               {
                  _persisted.set(false);
                  throw e;
               }
            }

            DpsLog.d(
                  DpsLogCategory.DATABASE,
                  "%s %s@%x persisted.",
                  getClass().getSimpleName(),
                  _id,
                  hashCode());
         }
      }
      finally
      {
         _readLock.unlock();
      }
   }

   public void backgroundPersist()
   {
      // Failures are logged inside the task, not rethrown, so the caller gets no failure signal.
      _executor.execute(new Runnable() {
         @Override
         public void run()
         {
            try
            {
               MasterAccount.this.persist();
            }
            catch (SQLException e)
            {
               DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist account [%s]", MasterAccount.this);
            }
         }
      });
   }

   @Override
   public int compareTo(MasterAccount another)
   {
      // Orders by title, ignoring case; a null title on either side throws NullPointerException.
      return _title.compareToIgnoreCase(another._title);
   }
}
