/*
 * Banner is a content element saved through ORMLite that adds one stored field, its tap action, to
 * what ContentElement keeps. Every instance shares one DAO, which getDao builds on first use from
 * the statically injected PersistenceManager. updateWith applies the superclass changes and then
 * the tap action under the write lock, marks the banner unpersisted and sends all its changes in
 * one dispatch. postConstruct puts each new instance into the DAO's object cache.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.BannerDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A static banner card, stored in the table "banner". A tap opens its web link (the element's
 * url) when its tap action is WEB_LINK.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {
    /**
     * Null until the first getDao call, then reused by every banner.
     */
    static Dao<Banner, String> _dao = null;

    /**
     * Shared by every banner instance and handed to the superclass through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Creates the DAO on first use. Static injection of _persistenceManager must have run before.
     */
    public static Dao<Banner, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Banner.class, "Banner");
        }
        return _dao;
    }

    /**
     * parseValue is the string used in descriptors and by toString.
     */
    public static enum TapAction {
        NONE("none"),
        WEB_LINK("webLink");

        public final String parseValue;

        private TapAction(String parseValue) {
            this.parseValue = parseValue;
        }

        /**
         * An unknown or null value gives NONE.
         */
        public static TapAction parse(String parseValue) {
            // The match is exact and case sensitive: "webLink" gives WEB_LINK, while "WebLink"
            // falls through to NONE.
            for (TapAction value : values()) {
                if (value.parseValue.equals(parseValue)) {
                    return value;
                }
            }
            return NONE;
        }

        @Override
        public String toString() {
            return parseValue;
        }
    }

    /**
     * Set by Banner$$StaticInjection.inject and read by getDao.
     */
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Injected per instance; only jsonToDescriptor uses it.
     */
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Starts as NONE until a descriptor or a loaded row sets it.
     */
    @DatabaseField(columnName = "tapAction")
    private TapAction _tapAction = TapAction.NONE;

    /**
     * ORMLite uses this no-argument constructor when it loads rows and then fills the fields from
     * the columns.
     */
    Banner() {
    }

    public Banner(BannerDescriptor descriptor) {
        super(descriptor);
        // Unlike updateWith, a null tapAction here is not skipped; it sets NONE.
        _tapAction = TapAction.parse(descriptor.tapAction);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Registers this instance under its id in the DAO's object cache, which is cast to
        // ModelObjectCache. A failure is only logged, so the banner stays usable.
        try {
            //noinspection unchecked
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Banner.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Banner to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "Banner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseBanner(json);
    }

    @Override
    public List<PropertyChange<Banner>> updateWith(ModificationKey key, Object source, EntityDescriptor descriptor, boolean suppressChangeSignal) {
        // A null descriptor also fails this check, so it throws before any lock is taken.
        if (!(descriptor instanceof BannerDescriptor)) {
            throw new IllegalArgumentException("You must provide a BannerDescriptor to update a Banner");
        }
        final BannerDescriptor desc = (BannerDescriptor) descriptor;

        final List<PropertyChange<Banner>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            // Passing true suppresses the superclass dispatch, so its changes and the tap action
            // change go out together below.
            changes.addAll(super.updateWith(key, source, descriptor, true));
            // A null tapAction leaves the field as it is. For example, with the field at NONE and
            // a descriptor holding "webLink", this records a change from NONE to WEB_LINK.
            if (desc.tapAction != null) {
                TapAction tapAction = TapAction.parse(desc.tapAction);
                if (tapAction != _tapAction) {
                    changes.add(new PropertyChange<>(this, "tapAction", _tapAction, tapAction, source));
                    _tapAction = tapAction;
                }
            }
            // Any change marks the banner as not persisted, so it is saved again.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
            // The dispatch comes after the unlock, so listeners run without the write lock held. A
            // caller that passes suppressChangeSignal still gets the changes as the return value.
            if (!changes.isEmpty() && !suppressChangeSignal) _changedSignal.dispatch(changes);
        }
        return changes;
    }

    public TapAction getTapAction() {
        _readLock.lock();
        try {
            return _tapAction;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The link a WEB_LINK tap opens: the element's url.
     */
    public String getWebLinkUrl() {
        return getUrl();
    }

    /**
     * A banner works once it is no longer a shell and, if a tap opens a link, has that link.
     */
    public boolean isFunctional() {
        // For example, a WEB_LINK banner with a null url is not functional, while a NONE banner
        // only needs to stop being a shell.
        return !isShell() && (getTapAction() != TapAction.WEB_LINK || getWebLinkUrl() != null);
    }

    @Override
    public String toString() {
        return "[Banner " + getId() + " -- " + hashCode() + "]";
    }

    @Override
    protected Dao<Banner, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
