/*
 * Runs ORMLite queries over the app's model tables. These cover the latest version of a named
 * entity, collections and their filtered views, unversioned references, sibling versions of
 * content, downloaded content, and element-by-element batch writes. Most queries hold the
 * DATABASE_LOCK of the model class they read for the whole query. Filtered collections are read as
 * FilteredCollectionData rows under that table's lock, and each view is rebuilt through
 * getFilteredCollection only after the lock is released. Some list methods fill their result model
 * by model, so a failure part way through can return the rows gathered before it.
 */
package com.prirerex.Android.utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.FilteredCollectionData;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The database queries that the model's own lookups (EntityFactory, by id) don't cover. A failed
 * query is logged and gives null or an empty list. Values go in as parameters.
 */
@Singleton
public class DatabaseUtils {

    /**
     * Every filtered-collection id begins with this text. getCollection uses it to route such ids
     * to getFilteredCollection, and the reference query below matches on it.
     */
    private static final String FILTERED_COLLECTION_PREFIX = "FilteredCollection::::";
    /**
     * Ending of a filtered-view id that carries no visibility hash.
     * getAllUnversionedReferenceCollectionWithHash leaves out ids that end with it.
     */
    private static final String NO_HASH_SUFFIX = "::::NO_HASH";

    @Inject
    public DatabaseUtils() {
    }

    // ---------------------------------------------------------------------------------------- //
    // Latest versions by name
    // ---------------------------------------------------------------------------------------- //

    public Article getLatestArticleByName(String name) {
        // Shell versions are included, as in the other by-name lookups.
        return getLatestArticleByName(name, true);
    }

    /**
     * The stored version with the latest published date; with includeShells false, only versions
     * that are more than a shell count.
     */
    public Article getLatestArticleByName(String name, boolean includeShells) {
        try {
            // The lock is held for the whole query, so the query does not interleave with other
            // code that synchronizes on Article.DATABASE_LOCK.
            synchronized (Article.DATABASE_LOCK) {
                return getLatestByName(Article.getDao(), name, includeShells);
            }
        } catch (SQLException e) {
            // A failure returns null, the same as a name with no stored version, so callers cannot
            // tell the two apart.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the latest article %s", name);
            return null;
        }
    }

    public Banner getLatestBannerByName(String name) {
        try {
            synchronized (Banner.DATABASE_LOCK) {
                return getLatestByName(Banner.getDao(), name, true);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the latest banner %s", name);
            return null;
        }
    }

    public DynamicBanner getLatestDynamicBannerByName(String name) {
        try {
            synchronized (DynamicBanner.DATABASE_LOCK) {
                return getLatestByName(DynamicBanner.getDao(), name, true);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the latest dynamic banner %s", name);
            return null;
        }
    }

    public Collection getLatestCollectionByName(String name) {
        try {
            synchronized (Collection.DATABASE_LOCK) {
                return getLatestByName(Collection.getDao(), name, true);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the latest collection %s", name);
            return null;
        }
    }

    /**
     * Orders by published date, latest first, and takes the first row. With versions published at
     * 10:00 and 11:00, the 11:00 one is returned. A null name returns null without querying. Rows
     * with equal published dates come back in whatever order the database gives.
     */
    private static <T extends Entity> T getLatestByName(Dao<T, String> dao, String name, boolean includeShells) throws SQLException {
        if (name == null) {
            return null;
        }
        QueryBuilder<T, String> builder = dao.queryBuilder();
        // In ORMLite's orderBy, false means descending.
        builder.orderBy("published", false);
        // SelectArg binds the name as a statement argument, so quotes in the name need no
        // escaping.
        Where<T, String> where = builder.where().eq("name", new SelectArg(name));
        if (!includeShells) {
            where.and().eq("isShell", new SelectArg(false));
        }
        // queryForFirst returns null when no row matches.
        return dao.queryForFirst(builder.prepare());
    }

    // ---------------------------------------------------------------------------------------- //
    // Collections
    // ---------------------------------------------------------------------------------------- //

    /**
     * Takes a Collection id or a FilteredCollection id.
     */
    public Collection getCollection(String id) {
        // Prefixed ids are sent to getFilteredCollection before any lookup, so they are never
        // looked up in the Collection table.
        if (id != null && id.startsWith(FILTERED_COLLECTION_PREFIX)) {
            return getFilteredCollection(id);
        }
        try {
            synchronized (Collection.DATABASE_LOCK) {
                // The null check sits inside the lock, so a null id returns null without running a
                // query.
                return id == null ? null : Collection.getDao().queryForId(id);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query collection %s", id);
            return null;
        }
    }

    /**
     * A filtered collection has no row of its own: it comes from its collection and its
     * FilteredCollectionData row.
     */
    public FilteredCollection getFilteredCollection(String id) {
        // Ids without the prefix are rejected here, so a plain Collection id gives null rather
        // than an object of the wrong type.
        if (id == null || !id.startsWith(FILTERED_COLLECTION_PREFIX)) {
            return null;
        }
        try {
            // Delegates to ContentElement.queryById with the type name and takes no lock of its
            // own here. The result is cast to FilteredCollection.
            return (FilteredCollection) ContentElement.queryById(id, "FilteredCollection");
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query filtered collection %s", id);
            return null;
        }
    }

    /**
     * Filtered collections whose pin state differs from the given one, optionally of one entity,
     * ordered by the given column: latest first, or earliest first when reversed.
     */
    public List<FilteredCollection> getCollectionsWithoutPinState(FilteredCollection.PinState pinState, String orderColumn,
            String entityId, boolean reverse) {
        // Filled only after the lock is released, so each getFilteredCollection call below runs
        // outside FilteredCollectionData.DATABASE_LOCK.
        List<FilteredCollection> result = new ArrayList<FilteredCollection>();
        List<FilteredCollectionData> rows;
        try {
            synchronized (FilteredCollectionData.DATABASE_LOCK) {
                QueryBuilder<FilteredCollectionData, String> builder = FilteredCollectionData.getDao().queryBuilder();
                if (orderColumn != null) {
                    // ORMLite's second argument means ascending, so reverse true gives earliest
                    // first and false gives latest first. With a null column, the database's own
                    // order is kept.
                    builder.orderBy(orderColumn, reverse);
                }
                // A not-equal test against pinState.mask. Rows whose stored value equals the mask
                // exactly are dropped, and every other stored value is kept.
                builder.where().ne("pinState", new SelectArg(pinState.mask));
                rows = builder.query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query collections with a pin state");
            // On failure, the list returned is still empty.
            return result;
        }
        for (FilteredCollectionData row : rows) {
            FilteredCollection collection = getFilteredCollection(row.getCollectionId());
            // The entity filter runs in memory after each view is rebuilt, because the entity id
            // comes from the FilteredCollection, not the row. Rows whose view no longer resolves
            // are skipped.
            if (collection != null && (entityId == null || entityId.equals(collection.getEntityId()))) {
                result.add(collection);
            }
        }
        return result;
    }

    /**
     * Every stored filtered view of the entity's versions except the one with the given id.
     */
    public List<FilteredCollection> getOtherVersionFilteredCollections(String entityId, String id) {
        List<FilteredCollection> result = new ArrayList<FilteredCollection>();
        List<FilteredCollectionData> rows;
        try {
            synchronized (FilteredCollectionData.DATABASE_LOCK) {
                // Reads every row, because the entity id is known only after each view is rebuilt.
                // The cost grows with the total number of stored filtered views.
                rows = FilteredCollectionData.getDao().queryForAll();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the versions of %s", entityId);
            return result;
        }
        for (FilteredCollectionData row : rows) {
            // Rows without a collection id, and the row of the excluded view itself, are skipped
            // before any rebuild.
            if (row.getCollectionId() == null || row.getCollectionId().equals(id)) {
                continue;
            }
            FilteredCollection collection = getFilteredCollection(row.getCollectionId());
            // A null entityId matches nothing, so the result is an empty list.
            if (collection != null && entityId != null && entityId.equals(collection.getEntityId())) {
                result.add(collection);
            }
        }
        return result;
    }

    /**
     * The collection elements, in any collection, that show this collection.
     */
    public List<CollectionElement> getCollectionElementsWithContentElement(Collection collection) {
        try {
            synchronized (CollectionElement.DATABASE_LOCK) {
                // Matches on the contentElementId column, so the result can include elements from
                // several parent collections.
                return CollectionElement.getDao().queryBuilder().where()
                        .eq("contentElementId", new SelectArg(collection.getId())).query();
            }
        } catch (SQLException e) {
            // On failure, returns a new empty list that the caller can modify.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the elements of %s", collection.getId());
            return new ArrayList<CollectionElement>();
        }
    }

    // ---------------------------------------------------------------------------------------- //
    // Unversioned references
    // ---------------------------------------------------------------------------------------- //

    @SuppressWarnings("unchecked")
    public <T extends Entity> UnversionedReference<T> getUnversionedReference(String entityId) {
        try {
            synchronized (UnversionedReference.DATABASE_LOCK) {
                // The cast is unchecked: the stored reference's target type is not checked against
                // T.
                return entityId == null ? null : (UnversionedReference<T>) UnversionedReference.getDao().queryForId(entityId);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the unversioned reference %s", entityId);
            return null;
        }
    }

    /**
     * References of collections whose current or latest filtered view has a visibility hash, that
     * is, collections with restricted content.
     */
    public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash() {
        try {
            synchronized (UnversionedReference.DATABASE_LOCK) {
                // where.or and where.and combine clauses that were already added to this Where.
                // The like and not-like clauses are therefore built as arguments first and joined
                // into (current matches) OR (latest matches). For example, an id of the prefix,
                // then an entity, then "::::NO_HASH" passes the first like but is removed by the
                // not-like. The same id ending in any other text after the second delimiter is
                // kept.
                Where<UnversionedReference, String> where = UnversionedReference.getDao().queryBuilder().where();
                // A hashed view's id carries the hash after a second delimiter.
                where.or(
                        where.and(where.like("currentVersion", new SelectArg(FILTERED_COLLECTION_PREFIX + "%::::%")),
                                where.not().like("currentVersion", new SelectArg("%" + NO_HASH_SUFFIX))),
                        where.and(where.like("latestVersion", new SelectArg(FILTERED_COLLECTION_PREFIX + "%::::%")),
                                where.not().like("latestVersion", new SelectArg("%" + NO_HASH_SUFFIX))));
                return where.query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the references of restricted collections");
            // On failure, returns a new empty list.
            return new ArrayList<UnversionedReference>();
        }
    }

    // ---------------------------------------------------------------------------------------- //
    // Other versions of content
    // ---------------------------------------------------------------------------------------- //

    public List<SharedResource> getOtherVersionSharedResources(SharedResource sharedResource) {
        try {
            synchronized (SharedResource.DATABASE_LOCK) {
                // Sibling versions share the entityId but have a different id.
                return getOtherVersions(SharedResource.getDao(), sharedResource);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the versions of %s", sharedResource.getId());
            return new ArrayList<SharedResource>();
        }
    }

    public List<DynamicContent> getOtherVersionDynamicContent(DynamicContent dynamicContent) {
        List<DynamicContent> result = new ArrayList<DynamicContent>();
        try {
            // Content that is neither an Article nor a DynamicBanner gives an empty list.
            if (dynamicContent instanceof Article) {
                synchronized (Article.DATABASE_LOCK) {
                    result.addAll(getOtherVersions(Article.getDao(), (Article) dynamicContent));
                }
            } else if (dynamicContent instanceof DynamicBanner) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    result.addAll(getOtherVersions(DynamicBanner.getDao(), (DynamicBanner) dynamicContent));
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the versions of %s", dynamicContent.getId());
        }
        return result;
    }

    /**
     * Returns the stored versions that have the same entityId and a different id. An entity
     * without an entityId gets an empty list without any query.
     */
    private static <T extends Entity> List<T> getOtherVersions(Dao<T, String> dao, T entity) throws SQLException {
        if (entity.getEntityId() == null) {
            return new ArrayList<T>();
        }
        return dao.queryBuilder().where()
                .eq("entityId", new SelectArg(entity.getEntityId()))
                .and().ne("id", new SelectArg(entity.getId()))
                .query();
    }

    // ---------------------------------------------------------------------------------------- //
    // Downloaded content
    // ---------------------------------------------------------------------------------------- //

    /**
     * The content with files on disk, downloaded in this run or an earlier one: the articles,
     * dynamic banners, shared resources and filtered collections with a download flag set.
     */
    public List<Purgeable> getDownloadedPurgeables() {
        // Each model is queried in turn under its own lock, so the combined list is not one
        // snapshot across all models.
        List<Purgeable> result = new ArrayList<Purgeable>();
        // Starts empty, so a failure before the FilteredCollectionData query leaves the loop below
        // with nothing to rebuild.
        List<FilteredCollectionData> rows = new ArrayList<FilteredCollectionData>();
        try {
            synchronized (Article.DATABASE_LOCK) {
                result.addAll(getDownloaded(Article.getDao()));
            }
            synchronized (DynamicBanner.DATABASE_LOCK) {
                result.addAll(getDownloaded(DynamicBanner.getDao()));
            }
            synchronized (SharedResource.DATABASE_LOCK) {
                result.addAll(getDownloaded(SharedResource.getDao()));
            }
            synchronized (FilteredCollectionData.DATABASE_LOCK) {
                rows = getDownloaded(FilteredCollectionData.getDao());
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the downloaded content");
        }
        // Filtered views are rebuilt after all locks are released. Rows whose view no longer
        // resolves are dropped.
        for (FilteredCollectionData row : rows) {
            FilteredCollection collection = getFilteredCollection(row.getCollectionId());
            if (collection != null) {
                result.add(collection);
            }
        }
        return result;
    }

    /**
     * NOTHING is 0 in each model's download flags.
     */
    private static <T> List<T> getDownloaded(Dao<T, String> dao) throws SQLException {
        // Any nonzero value counts, so content with any one flag set is included.
        return dao.queryBuilder().where().ne("downloadFlags", new SelectArg(0)).query();
    }

    // ---------------------------------------------------------------------------------------- //
    // Batches
    // ---------------------------------------------------------------------------------------- //

    public void persistCollectionElementsInBatch(final List<CollectionElement> elements) {
        // A failing element is logged and the loop moves on. Elements already written stay
        // written.
        for (CollectionElement element : elements) {
            try {
                element.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist collection element %d", element.getId());
            }
        }
    }

    /**
     * As with persisting, each failed delete is logged and the rest are still deleted.
     */
    public void unPersistCollectionElementsInBatch(final List<CollectionElement> elements) {
        for (CollectionElement element : elements) {
            try {
                element.unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to delete collection element %d", element.getId());
            }
        }
    }

    /**
     * Each element is written on its own: a transaction around them all would hold the database
     * while the elements take their class locks, which other threads take before the database.
     */
    public void persistContentElementsInBatch(final List<? extends ContentElement> elements) {
        // Takes any ContentElement subtype. A failure on one element does not stop the rest.
        for (ContentElement element : elements) {
            try {
                element.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist content element %s", element.getId());
            }
        }
    }
}
