/*
 * Stores DynamicBanner links to shared resources in their own table through a DAO that is created
 * lazily and cached. Each write to that table is guarded by one class-wide lock. Most state and
 * the persisted/unpersisted flags are inherited from DynamicContentSharedResource; persist() is
 * overridden only to target this class's own DAO and lock.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBannerSharedResource extends DynamicContentSharedResource {
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<DynamicBannerSharedResource, Integer> _dao = null;

    /**
     * The first call creates and caches the DAO, and later calls reuse it; static injection must
     * already have set _persistenceManager.
     */
    public static Dao<DynamicBannerSharedResource, Integer> getDao() throws SQLException {
        if(_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBannerSharedResource.class, Integer.class);
        }
        return _dao;
    }

    public static final Object DATABASE_LOCK = new Object();

    DynamicBannerSharedResource() {
        super();
    }

    public DynamicBannerSharedResource(DynamicBanner dynamicBanner, Resource resource, UnversionedReference<SharedResource> sharedResource) {
        super(dynamicBanner, resource, sharedResource);
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet(true) lets only one pending write proceed, so repeated calls skip. An
            // unpersisted (deleted) row is never recreated.
            if(!_persisted.getAndSet(true) && !_unpersisted.get()) {
                try {
                    synchronized(DATABASE_LOCK) {
                        DynamicBannerSharedResource.getDao().createOrUpdate(this);
                    }
                } catch (SQLException | RuntimeException e) {
                    // Resetting the flag on failure lets a later persist() retry the write.
                    _persisted.set(false);
                    throw e;
                }
            }
        } finally {
            _readLock.unlock();
        }
    }
}
