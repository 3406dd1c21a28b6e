/*
 * Stores one product's entitlement as an ORMLite row keyed by product id, built from an
 * EntitlementDescriptor. Getters read fields under a read lock and setSources writes under a write
 * lock; sources are kept as one comma-joined string and split back into a list on read. The DAO is
 * created lazily from the statically injected PersistenceManager, so static injection must happen
 * before any database call. Only records with an access ticket are cached, saved or deleted, and
 * shouldPostConstruct turns false once postConstruct has put such a record in the model cache.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class Entitlement implements Persistent
{
   @Inject
   static PersistenceManager _persistenceManager;
   
   static Dao<Entitlement, String> _dao = null;
   
    
   /**
    * Product id is the primary key, so createOrUpdate replaces any existing row for the same
    * product.
    */
   @DatabaseField(columnName = "productId", id=true)
   private String _productId = null;

   /**
    * Holds the source list as one comma-separated string, with null standing for an empty list.
    */
   @DatabaseField(columnName = "sources")
   private String _sources = null;
   
   @DatabaseField(columnName = "subscriberId")
   private String _subscriberId = null;
   
   @DatabaseField(columnName = "subscriberType")
   private String _subscriberType = null;
   
   /**
    * isExpired compares these two against System.currentTimeMillis, so both are treated as
    * milliseconds.
    */
   @DatabaseField(columnName = "duration")
   private long _duration = 0;
   
   @DatabaseField(columnName = "timeStamp")
   private long _timeStamp = 0;
   
   /**
    * A non-null ticket is what isEntitlement tests, and that test gates caching, persisting and
    * removal.
    */
   @DatabaseField(columnName = "accessTicket")
   private String _accessTicket = null;
   
   @DatabaseField(columnName = "signature")
   private String _signature = null;
   
   @DatabaseField(columnName = "signingKeyId")
   private String _signingKeyId = null;
   
   /** Read-write lock for thread-safety. */
   protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
   
   /** Read lock for thread-safety. */
   protected final Lock _readLock = _lock.readLock();
   
   /** Write lock for thread-safety. */
   protected final Lock _writeLock = _lock.writeLock();
    
   /**
    * Serializes database calls for this instance, because persist holds only the read lock and
    * several threads can hold that at once.
    */
   private final Object _persistenceLock = new Object();
   /**
    * True when no further post-construction is needed: set at once for a null descriptor, or by
    * postConstruct for a ticketed record.
    */
   private boolean _hasPostConstructed = false;
    
   /**
    * Creates the DAO on the first call from the static PersistenceManager, which must already be
    * injected, and reuses that DAO on later calls.
    */
   public static Dao<Entitlement, String> getDao() throws SQLException
   {
      if (_dao == null)
      {
         _dao = _persistenceManager.createDao(Entitlement.class);
      }
      
      return _dao;
   }

    /**
     * Leaves every column at its default and _hasPostConstructed false, so a row built this way
     * still reports that it needs postConstruct.
     */
    Entitlement() {}

    /**
     * Create an entitlement from the given descriptor.
     */
    public Entitlement(EntitlementDescriptor entitlementDescriptor)
    {
        // A null descriptor gives an empty entitlement that is at once marked as needing no
        // post-construction.
        if (entitlementDescriptor != null)
        {
            this._productId = entitlementDescriptor.productId;
            this._subscriberId = entitlementDescriptor.subscriberId;
            this._subscriberType = entitlementDescriptor.subscriberType;
            this._duration = entitlementDescriptor.duration;
            this._timeStamp = entitlementDescriptor.timeStamp;
            this._accessTicket = entitlementDescriptor.accessTicket;
            this._signature = entitlementDescriptor.signature;
            this._signingKeyId = entitlementDescriptor.signingKeyId;

            // Sources go through setSources so they are joined in the same way getSources splits
            // them.
            setSources(entitlementDescriptor.sources);
        }
        else
        {
           _hasPostConstructed = true;
        }
    }
    
    /**
     * Returns a boolean indicating whether or not this entitlement has an access ticket.
     * @return {@code true} if the entitlement has an access ticket, {@code false} otherwise.
     */
    public boolean isEntitlement()
    {
       return _accessTicket != null;
    }

    
    
    public void setSources(List<String> sources)
    {
       _writeLock.lock();
       
       try
       {
          
          // Example: the list [a, b] is stored as "a,b"; a null or empty list stores null.
          if ((sources != null) && (sources.isEmpty() == false))
          {
              this._sources = Joiner.on(',').join(sources);
          }
          else
          {
              this._sources = null;
          }
       }
       finally
       {
          _writeLock.unlock();
       }
    }

    /**
     * Each getter reads its field under the read lock, so it waits while setSources or unpersist
     * holds the write lock.
     */
    public String getProductId() {
       _readLock.lock();
       try
       {
          return this._productId;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    public String getSubscriberId() {
       _readLock.lock();
       try
       {
          return this._subscriberId;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    public String getSubscriberType() {
       _readLock.lock();
       try
       
       {
          return this._subscriberType;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    public String getAccessTicket() {
       _readLock.lock();
       try
       {
          return this._accessTicket;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    public String getSignature() {
       _readLock.lock();
       try
       {
          return this._signature;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    public String getSigningKeyId() {
       _readLock.lock();
       try
       {
          return this._signingKeyId;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    public List<String> getSources()
    {
       _readLock.lock();
       try
       {
          List<String> result;
          
          // Example: "a,b" becomes [a, b]. A null column gives an empty list rather than null, and
          // each call builds a new list that callers may change freely.
          if (this._sources != null)
           {
              result = Lists.newArrayList(Splitter.on(',').split(this._sources));
           }
          else
           {
              result = new ArrayList<String>();
           }
           return result;
       }
       finally
       {
          _readLock.unlock();
       }
    }

    @Override
    public String toString()
   {
      // Returns the access ticket, so the result is null for an entitlement without one.
      return _accessTicket;
   }

   @Override
   public int hashCode()
   {
      // Hashing and equality use only the product id and access ticket and ignore the other
      // columns.
      return Objects.hashCode(_productId, _accessTicket);
   }

   @Override
   public boolean equals(Object object)
   {
      return (object instanceof Entitlement) &&
             (Objects.equal(_productId, ((Entitlement)object)._productId)) &&
             (Objects.equal(_accessTicket, ((Entitlement)object)._accessTicket));
   }
   
   public boolean isExpired()
   {
      _readLock.lock();
      try
      {
         // Example: with timestamp 1000 and duration 500, the record is expired once the clock
         // passes 1500, but not at exactly 1500. With both left at 0 it is expired at any positive
         // clock time.
         return ((System.currentTimeMillis() - _timeStamp) > _duration);
      }
      finally
      {
         _readLock.unlock();
      }
   }

   @Override
   public void postConstruct()
   {
      // Only ticketed entitlements are marked done and placed in the DAO's object cache. The cast
      // requires that cache to be a ModelObjectCache.
      if (isEntitlement())
      {
         // This is set before the cache put, so a put that fails with SQLException is not tried
         // again.
         _hasPostConstructed = true;
         
         try
         {
            ModelObjectCache cache = (ModelObjectCache)getDao().getObjectCache();
            cache.silentPut(Entitlement.class, _productId, this);
         }
         catch (SQLException sqle)
         {
            DpsLog.e(DpsLogCategory.DATABASE, sqle, "Failed to add an Entitlement to the ModelObjectCache");
         }
      }
   }

   @Override
   public boolean shouldPostConstruct()
   {
      return !_hasPostConstructed;
   }
   
   @Override
   public void persist()
   {
      if (isEntitlement())
      {
         _readLock.lock();
         try
         {
            // The read lock keeps setSources out while the row is written. This monitor stops
            // concurrent persist calls, which can all hold the read lock, from reaching the DAO
            // together.
            synchronized (_persistenceLock)
            {
               try
               {
                  // Inserts the row, or updates it if the product id already exists. A database
                  // error is logged and not rethrown.
                  getDao().createOrUpdate(this);
               }
               catch (SQLException sqle)
               {
                  DpsLog.e(DpsLogCategory.DATABASE, sqle, "Unable to persist entitlement to database");
               }
            }
         }      
         finally
         {
            _readLock.unlock();
         }
      }
   }
   
   /**
    * Remove this entitlement from the database.
    */
   public void unpersist()
   {
      if (isEntitlement())
      {
         // The write lock blocks every getter and persist call while the row is deleted.
         _writeLock.lock();
         try
         {
            synchronized (_persistenceLock)
            {
               try
               {
                  // The row is found by its product id key, and a failure is only logged.
                  getDao().delete(this);
               }
               catch (SQLException sqle)
               {
                  DpsLog.e(DpsLogCategory.DATABASE, sqle, "Unable to remove entitlement from database");
               }
            }
         }
         finally
         {
            _writeLock.unlock();
         }
      }
   }
}
