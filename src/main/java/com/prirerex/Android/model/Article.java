/*
 * Keeps an article's delivery fields in step with delivery service descriptors and serves them
 * under the read and write locks inherited from DynamicContent. The constructor copies a
 * descriptor. updateWith records a PropertyChange for each field that differs, clears the
 * persisted flag and dispatches the combined list once, after the lock is released. Layout data is
 * taken only from descriptors flagged isParsed, through applyParsed. Every instance shares the
 * static DAO and DATABASE_LOCK, and the DAO needs the statically injected PersistenceManager.
 * Shared resources are loaded lazily from their join table.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.model.joins.ArticleSharedResource;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.download.RefreshProductIdsOperation;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * An article, stored in the table "article". Its delivery metadata is persisted; what the article
 * and overlays xml give (tiles, dimensions, layout) is kept in memory and parsed again from the
 * article's root after a restart.
 */
@DatabaseTable
public class Article extends DynamicContent<Article> {
    /**
     * There is one DAO for all articles, created lazily by getDao and handed to the superclass
     * through getInternalDao.
     */
    static Dao<Article, String> _dao = null;

    /**
     * Shared by every article instance and handed to the superclass through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Creates the DAO on first use. Static injection of _persistenceManager must have run before.
     */
    public static Dao<Article, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Article.class, "Article");
        }
        return _dao;
    }

    /**
     * Article$$StaticInjection sets this static field. The two instance fields below are
     * dereferenced by jsonToDescriptor and getProductIdsHref.
     */
    @Inject static PersistenceManager _persistenceManager;
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject HttpUtils _httpUtils;

    @DatabaseField(columnName = "hideFromBrowsePage")
    private boolean _hideFromBrowsePage = false;
    @DatabaseField(columnName = "isFitToScreen")
    private boolean _isFitToScreen = false;
    @DatabaseField(columnName = "articleText", dataType = DataType.LONG_STRING)
    private String _articleText = null;
    @DatabaseField(columnName = "isLegacyFolioFormat")
    private boolean _isLegacyFolioFormat = false;
    @DatabaseField(columnName = "isMigrated")
    private boolean _isMigrated = false;
    @DatabaseField(columnName = "isServedFromPhoneGap")
    private boolean _isServedFromPhoneGap = false;

    /**
     * Set once the article and overlays xml are parsed into the fields below.
     */
    private boolean _isParsed = false;
    /**
     * Only applyParsed fills these, so a null value means no parsed descriptor has supplied it
     * yet.
     */
    private List<Tile> _tiles = null;
    private Dimension _dimensions = null;
    private LayoutType _layoutPolicy = null;
    private boolean _isSmoothscrolling = false;

    /**
     * Guards only refreshProductIds, so starting an operation never waits on the property read or
     * write locks.
     */
    private final Object _refreshProductIdsLock = new Object();

    /**
     * ORMLite uses this no-argument constructor for rows read from the table and then fills the
     * annotated fields itself.
     */
    Article() {
    }

    public Article(ArticleDescriptor descriptor) {
        super(descriptor);
        // parse can yield null, as the check in updateWith shows, and here that null is stored as
        // it is.
        _accessState = AccessState.parse(descriptor.accessState);
        _hideFromBrowsePage = PrimitiveUtils.safeAssign(descriptor.hideFromBrowsePage);
        _isFitToScreen = PrimitiveUtils.safeAssign(descriptor.isFitToScreen);
        _articleText = descriptor.articleText;
        _isLegacyFolioFormat = PrimitiveUtils.safeAssign(descriptor.isLegacyFolioFormat);
        _isMigrated = PrimitiveUtils.safeAssign(descriptor.isMigrated);
        _isServedFromPhoneGap = PrimitiveUtils.safeAssign(descriptor.isServedFromPhoneGap);

        // The manifest href comes only from the "articleFolio" link. Without that link, the field
        // keeps whatever the superclass constructor set.
        if (descriptor.links != null && descriptor.links.containsKey("articleFolio")) {
            _manifestHref = descriptor.links.get("articleFolio").href;
        }

        // Tiles, dimensions, layout and smoothscrolling are taken only when the descriptor says it
        // is parsed.
        if (PrimitiveUtils.safeAssign(descriptor.isParsed)) {
            applyParsed(descriptor);
        }
    }

    /**
     * Sets _isParsed and copies each parsed field the descriptor supplies. A null leaves the
     * earlier value, so a second parsed descriptor without tiles keeps the old tiles. None of
     * these copies is reported as a PropertyChange.
     */
    private void applyParsed(ArticleDescriptor descriptor) {
        _isParsed = true;
        if (descriptor.tiles != null) _tiles = descriptor.tiles;
        if (descriptor.dimensions != null) _dimensions = descriptor.dimensions;
        if (descriptor.layoutPolicy != null) _layoutPolicy = descriptor.layoutPolicy;
        if (descriptor.isSmoothscrolling != null) _isSmoothscrolling = descriptor.isSmoothscrolling;
    }

    @Override
    public void postConstruct() {
        // The superclass set-up runs first. Then this instance is put into the DAO's object cache
        // under its id, and a failure there is only logged.
        super.postConstruct();

        try {
            //noinspection unchecked
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Article.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Article to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "Article";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // updateWith accepts only an ArticleDescriptor, so the parsed result is expected to be of
        // that type.
        return _entityParser.parseArticle(json);
    }

    /**
     * Applies the article fields on top of the DynamicContent ones. Fields the descriptor leaves
     * null are kept, and the parsed fields are taken only from a descriptor marked isParsed.
     */
    @Override
    public List<PropertyChange<Article>> updateWith(ModificationKey key, Object source, EntityDescriptor descriptor, boolean suppressChangeSignal) {
        if (!(descriptor instanceof ArticleDescriptor)) {
            throw new IllegalArgumentException("You must provide an ArticleDescriptor to update an Article");
        }
        final ArticleDescriptor desc = (ArticleDescriptor) descriptor;

        final List<PropertyChange<Article>> changes = new ArrayList<>();
        // The superclass update and all the article fields are applied under a single hold of the
        // write lock, so readers never see a descriptor half applied.
        _writeLock.lock();
        try {
            // true makes the superclass return its changes without dispatching them. They are
            // merged into this list and sent out once below.
            changes.addAll(super.updateWith(key, source, descriptor, true));
            AccessState accessState = AccessState.parse(desc.accessState);
            // A null parse result keeps the current access state.
            if (accessState != null && accessState != _accessState) {
                changes.add(new PropertyChange<>(this, "accessState", _accessState, accessState, source));
                _accessState = accessState;
            }
            // The descriptor's Boolean is unboxed for this comparison, and a null skips the field.
            // For example, a descriptor with isFitToScreen true and every other field null, on an
            // article where it is false, yields exactly one change from false to true.
            if (desc.hideFromBrowsePage != null && desc.hideFromBrowsePage != _hideFromBrowsePage) {
                changes.add(new PropertyChange<>(this, "hideFromBrowsePage", _hideFromBrowsePage, desc.hideFromBrowsePage, source));
                _hideFromBrowsePage = desc.hideFromBrowsePage;
            }
            if (desc.isFitToScreen != null && desc.isFitToScreen != _isFitToScreen) {
                changes.add(new PropertyChange<>(this, "isFitToScreen", _isFitToScreen, desc.isFitToScreen, source));
                _isFitToScreen = desc.isFitToScreen;
            }
            // equals is called on the new value, so a current null counts as different from any
            // non-null text.
            if (desc.articleText != null && !desc.articleText.equals(_articleText)) {
                changes.add(new PropertyChange<>(this, "articleText", _articleText, desc.articleText, source));
                _articleText = desc.articleText;
            }
            if (desc.isLegacyFolioFormat != null && desc.isLegacyFolioFormat != _isLegacyFolioFormat) {
                changes.add(new PropertyChange<>(this, "isLegacyFolioFormat", _isLegacyFolioFormat, desc.isLegacyFolioFormat, source));
                _isLegacyFolioFormat = desc.isLegacyFolioFormat;
            }
            if (desc.isMigrated != null && desc.isMigrated != _isMigrated) {
                changes.add(new PropertyChange<>(this, "isMigrated", _isMigrated, desc.isMigrated, source));
                _isMigrated = desc.isMigrated;
            }
            if (desc.isServedFromPhoneGap != null && desc.isServedFromPhoneGap != _isServedFromPhoneGap) {
                changes.add(new PropertyChange<>(this, "isServedFromPhoneGap", _isServedFromPhoneGap, desc.isServedFromPhoneGap, source));
                _isServedFromPhoneGap = desc.isServedFromPhoneGap;
            }
            // Objects.equals tolerates null on either side, so a link whose href is null sets
            // _manifestHref to null.
            if (desc.links != null && desc.links.containsKey("articleFolio")) {
                final String href = desc.links.get("articleFolio").href;
                if (!Objects.equals(href, _manifestHref)) {
                    changes.add(new PropertyChange<>(this, "manifestHref", _manifestHref, href, source));
                    _manifestHref = href;
                }
            }
            if (PrimitiveUtils.safeAssign(desc.isParsed)) {
                if (!_isParsed) {
                    // Only the change from false to true is recorded. A descriptor never sets the
                    // flag back to false; setArticleAndOverlaysXmlParsed can.
                    changes.add(new PropertyChange<>(this, "isParsed", false, true, source));
                }
                applyParsed(desc);
            }

            // Any change, including one reported by the superclass, clears the persisted flag.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
            // Dispatching after the unlock means listeners run without the write lock and can read
            // this article. With suppressChangeSignal set, the caller gets the list and dispatches
            // it.
            if (!changes.isEmpty() && !suppressChangeSignal) _changedSignal.dispatch(changes);
        }

        return changes;
    }

    /**
     * Marks the article and overlays xml as parsed, for content that has nothing to parse into
     * tiles, such as an html article.
     */
    public void setArticleAndOverlaysXmlParsed(ModificationKey key, Object source, boolean isParsed) {
        // validateKey decides whether the caller may modify the article; a failed check throws
        // before any lock is taken.
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        List<PropertyChange<Article>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            if (isParsed != _isParsed) {
                changes.add(new PropertyChange<>(this, "isParsed", _isParsed, isParsed, source));
                _isParsed = isParsed;
            }
        } finally {
            _writeLock.unlock();
        }
        // Unlike updateWith, this does not clear the persisted flag, because _isParsed has no
        // database column. The signal is sent after the unlock.
        if (!changes.isEmpty()) _changedSignal.dispatch(changes);
    }

    /**
     * An article needs its article and overlays xml parsed, not only its manifest.
     */
    @Override
    public boolean isParsed() {
        _readLock.lock();
        try {
            return _isParsed;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return the parsed tiles, or an empty list while the article is not parsed
     */
    public List<Tile> getTiles() {
        _readLock.lock();
        try {
            // While the article is parsed, the descriptor's own list is returned, not a copy.
            return _tiles == null ? Collections.<Tile>emptyList() : _tiles;
        } finally {
            _readLock.unlock();
        }
    }

    public Dimension getDimensions() {
        _readLock.lock();
        try {
            return _dimensions;
        } finally {
            _readLock.unlock();
        }
    }

    public LayoutType getLayoutPolicy() {
        _readLock.lock();
        try {
            return _layoutPolicy;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSmoothscrolling() {
        _readLock.lock();
        try {
            return _isSmoothscrolling;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean hideFromBrowsePage() {
        _readLock.lock();
        try {
            return _hideFromBrowsePage;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isFitToScreen() {
        _readLock.lock();
        try {
            return _isFitToScreen;
        } finally {
            _readLock.unlock();
        }
    }

    public String getArticleText() {
        _readLock.lock();
        try {
            return _articleText;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isLegacyFolioFormat() {
        _readLock.lock();
        try {
            return _isLegacyFolioFormat;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isMigrated() {
        _readLock.lock();
        try {
            return _isMigrated;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isServedFromPhoneGap() {
        _readLock.lock();
        try {
            return _isServedFromPhoneGap;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * A metered article may be read without entitlement while the entitlement service allows a
     * preview of it.
     */
    public boolean canPreview() {
        // The access state is checked first, so the entitlement service is asked only about
        // metered articles.
        return getAccessState() == AccessState.METERED && _entitlementService.canPreview(getEntityId());
    }

    /**
     * The href of the document listing the article's product ids, from the publication's
     * template and the article's name.
     */
    public String getProductIdsHref() {
        return _httpUtils.createGetArticleProductIdsHref(getName());
    }

    /**
     * Issues an operation to refresh the product ids of this article, or returns the one already
     * running.
     */
    public RefreshProductIdsOperation refreshProductIds() {
        // Holding this lock keeps two callers from both finding no refresh running and each
        // starting one. A running operation of any other kind does not stop a new refresh from
        // being created.
        synchronized (_refreshProductIdsLock) {
            Operation existingOperation = getCurrentStateChangingOperation();
            if (existingOperation instanceof RefreshProductIdsOperation) {
                return (RefreshProductIdsOperation) existingOperation;
            }
            RefreshProductIdsOperation operation = _operationFactory.createRefreshProductIdsOperation(this);
            try {
                // A DoubleStartException is only logged, and the operation is returned all the
                // same.
                operation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }
            return operation;
        }
    }

    /**
     * Loads the joins to the shared resources from the database on first use.
     */
    @Override
    public List<DynamicContentSharedResource> getSharedResources() {
        synchronized (_haveLoadedSharedResources) {
            // getAndSet marks the resources as loaded before the query, and the monitor on the
            // flag makes other first callers wait. A failed query sets the flag back to false, so
            // the next call tries again.
            if (!_haveLoadedSharedResources.getAndSet(true)) {
                try {
                    // This serialises with other users of the ArticleSharedResource DAO. The query
                    // selects join rows whose dynamicContent is this article.
                    synchronized (ArticleSharedResource.DATABASE_LOCK) {
                        _sharedResources.addAll(ArticleSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ArticleSharedResource from Database");
                    _haveLoadedSharedResources.set(false);
                }
            }
        }

        _readLock.lock();
        try {
            // The copy is made under the read lock, so callers can iterate it without a lock, and
            // later changes to _sharedResources do not reach them.
            return new ArrayList<DynamicContentSharedResource>(_sharedResources);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public String toString() {
        // hashCode is included so that two instances with the same id can be told apart in logs.
        return "[Article " + getId() + " -- " + hashCode() + "]";
    }

    @Override
    protected Dao<Article, String> getInternalDao() throws SQLException {
        // Every article uses the single static DAO.
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        // Every article instance gives the superclass the same static lock.
        return DATABASE_LOCK;
    }
}
