/*
 * Models a banner of dynamic content stored in an ORMLite table. A banner is built from a
 * descriptor, which makes it free and takes its manifest href from the "folio" link, or built
 * empty so injection can fill it. Later descriptors update it in place under the write lock,
 * collecting property changes and marking it unpersisted. Shared resources are loaded from their
 * own table on first request and copied out under the read lock. The DAO comes from the statically
 * injected persistence manager, so static injection must precede the first getDao call.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.model.joins.DynamicBannerSharedResource;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.vo.DynamicBannerDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner> {
    /**
     * Created by the first getDao call and then reused by every banner.
     */
    static Dao<DynamicBanner, String> _dao = null;

    public static final Object DATABASE_LOCK = new Object();
    /**
     * Builds the DAO for table "DynamicBanner" only once; _persistenceManager must already be
     * injected here.
     */
    static public Dao<DynamicBanner, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");
        }
        return _dao;
    }

    @Inject static PersistenceManager _persistenceManager;
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Left empty so the injection adapter can create an instance and then set its fields.
     */
    DynamicBanner() {
    }

    /**
     * Creates a banner from its descriptor. Banners are always free.
     */
    public DynamicBanner(DynamicBannerDescriptor descriptor) {
        super(descriptor);
        _accessState = AccessState.FREE;

        if (descriptor.links != null) {
            final Map<String, LinkDescriptor> links = descriptor.links;
            if (links.containsKey("folio")) {
                _manifestHref = links.get("folio").href;
            }
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Puts this instance into the DAO's object cache under its id; an SQLException is only
        // logged, so postConstruct still completes.
        try {
            //noinspection unchecked
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(DynamicBanner.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a DynamicContent to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "DynamicBanner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseDynamicBanner(json);
    }

    @Override
    public List<PropertyChange<DynamicBanner>> updateWith(
            ModificationKey key,
            Object source,
            EntityDescriptor descriptor,
            boolean suppressChangeSignal
    ) {
        // Checked before the lock is taken, so a wrong descriptor type changes nothing.
        if (!(descriptor instanceof DynamicBannerDescriptor)) throw new IllegalArgumentException("You must provide a DynamicBannerDescriptor to update a DynamicBanner");

        final DynamicBannerDescriptor dynamiContentDescriptor = (DynamicBannerDescriptor) descriptor;

        final List<PropertyChange<DynamicBanner>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            // The parent update runs with its signal suppressed, so only one combined signal is
            // dispatched below, covering the parent's changes and this banner's.
            changes.addAll(super.updateWith(key, source, descriptor, true));
            // Snapshot taken before the href changes, so getCalculatedChanges can compare old and
            // new computed values.
            final Queue<Object> previousComputedProperties = getCalculatedPropertyValues();

            if (dynamiContentDescriptor.links != null) {
                final Map<String, LinkDescriptor> links = dynamiContentDescriptor.links;
                if (links.containsKey("folio")) {
                    final String href = links.get("folio").href;
                    // The new href is the receiver of equals, so a current null counts as a
                    // change: null to a new href records one manifestHref change.
                    if (!href.equals(_manifestHref)) {
                        changes.add(new PropertyChange<>(this, "manifestHref", _manifestHref, href, source));
                        _manifestHref = href;
                    }
                }
            }

            changes.addAll(getCalculatedChanges(previousComputedProperties, source));

            if (!changes.isEmpty()) {
                // Any change, from the parent or here, marks the banner as not persisted.
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
            // Dispatched after unlocking so listeners do not run under the write lock; nothing is
            // sent when there are no changes or suppressChangeSignal is true.
            if (!changes.isEmpty() && !suppressChangeSignal) _changedSignal.dispatch(changes);
        }

        return changes;
    }

    @Override
    public String toString() {
        return "[DynamicBanner " + getId() + " -- " + hashCode() + "]";
    }

    /**
     * Return the shared resources for this dynamic content
     */
    @Override
    public List<DynamicContentSharedResource> getSharedResources() {
        synchronized (_haveLoadedSharedResources) {
            // getAndSet lets only the first caller query. After an SQLException the flag is
            // cleared, so a later call retries the load.
            if (!_haveLoadedSharedResources.getAndSet(true)) {
                try {
                    // The query runs under the shared resource table's lock, as other access to
                    // that table does.
                    synchronized (DynamicBannerSharedResource.DATABASE_LOCK) {
                        _sharedResources.addAll(DynamicBannerSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load DynamicBannerSharedResource from Database");
                    _haveLoadedSharedResources.set(false);
                }
            }
        }

        // Returns a copy under the read lock, so later additions to the internal list do not reach
        // the caller.
        _readLock.lock();
        try { return new ArrayList<DynamicContentSharedResource>(_sharedResources); } finally { _readLock.unlock(); }
    }

    @Override protected Dao<DynamicBanner, String> getInternalDao() throws SQLException { return getDao(); }
    @Override protected Object getDatabaseLock() { return DATABASE_LOCK; }
}
