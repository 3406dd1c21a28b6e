package com.prirerex.Android.model.factory;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.Entitlement;
import com.prirerex.Android.entitlement.EntitlementDescriptor;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionChunks;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.FilteredCollectionChunks;
import com.prirerex.Android.model.FilteredCollectionData;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.PagedChunk;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.joins.ArticleSharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicBannerSharedResource;
import com.prirerex.Android.model.joins.LayoutCardTemplate;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.preflight.MasterAccount;
import com.prirerex.Android.model.preflight.PreflightPublication;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.BannerDescriptor;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.DynamicBannerDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.model.vo.PublicationDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.model.vo.SharedResourceDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.collection.CollectionShellInPlaceUpdateOperation;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.operation.update.EntityUpdateCheckOperation;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.HttpUtils;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating entities
 */
@Singleton
public class EntityFactory {

    /**
     * One lock per entity kind makes lookup-then-create atomic for that kind, so two callers
     * asking for the same id cannot both miss the stored row and build separate instances. Each
     * factory lock is taken before the entity's DATABASE_LOCK; keeping that order everywhere
     * avoids lock-order deadlocks.
     */
    private final Object _articleLock = new Object();
    private final Object _bannerLock = new Object();
    private final Object _dynamicBannerLock = new Object();
    private final Object _cardLock = new Object();
    private final Object _layoutCardTemplateLock = new Object();
    private final Object _collectionLock = new Object();
    private final Object _filteredCollectionDataLock = new Object();
    private final Object _filteredCollectionLock = new Object();
    private final Object _collectionElementLock = new Object();
    private final Object _layoutLock = new Object();
    private final Object _publicationLock = new Object();
    private final Object _preflightMasterAccountsLock = new Object();
    private final Object _sharedResourceLock = new Object();
    private final Object _articleSharedResourceLock = new Object();

    /**
     * These fields are package-visible because the injection adapter in this package assigns them
     * directly. Making them private would break injection.
     */
    @Inject
    ObjectGraph _applicationGraph;
    
    @Inject
    OperationFactory _operationFactory;
    
    @Inject
    SettingsService _settingsService;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    public EntityFactory() {}

    /**
     * Picks the get-or-create path by descriptor type. A CollectionDescriptor yields a
     * FilteredCollection rather than the stored unfiltered Collection. Any other descriptor type,
     * such as SharedResourceDescriptor, returns null.
     */
    public Entity<?> getOrCreateEntity(EntityDescriptor desc) {
        return desc instanceof PublicationDescriptor ? getOrCreatePublication((PublicationDescriptor)desc)
                : desc instanceof ArticleDescriptor ? getOrCreateArticle((ArticleDescriptor)desc)
		        : desc instanceof BannerDescriptor ? getOrCreateBanner((BannerDescriptor) desc)
		        : desc instanceof DynamicBannerDescriptor ? getOrCreateDynamicBanner((DynamicBannerDescriptor) desc)
		        : desc instanceof CollectionDescriptor ? getOrCreateFilteredCollection((CollectionDescriptor) desc)
                : desc instanceof LayoutDescriptor ? getOrCreateLayout((LayoutDescriptor) desc)
                : desc instanceof CardTemplateDescriptor ? getOrCreateCardTemplate((CardTemplateDescriptor) desc)
                : null;
    }

    /**
     * Check for existing entities
     * @param desc
     * @return boolean
     */
    public boolean hasEntity(EntityDescriptor desc) {
        // Stays false for descriptor types not listed below and when the query throws, so a
        // database error reads as "not stored". Ids are "<Type>::::" plus selfHref and must match
        // the keys the getOrCreate methods query.
        boolean hasEntity = false;
        
        try {
            if (desc instanceof PublicationDescriptor) {
                synchronized (Publication.DATABASE_LOCK) {
                    hasEntity = Publication.getDao()
                                           .idExists("Publication::::" + desc.selfHref);
                }
            }
            else if (desc instanceof ArticleDescriptor) {
                synchronized (Article.DATABASE_LOCK) {
                    hasEntity = Article.getDao().idExists("Article::::" + desc.selfHref);
                }
            }
            else if (desc instanceof CollectionDescriptor) {
                synchronized (Collection.DATABASE_LOCK) {
                    hasEntity = Collection.getDao()
                                          .idExists("Collection::::" + desc.selfHref);
                }
            }
            else if (desc instanceof LayoutDescriptor) {
                synchronized (Layout.DATABASE_LOCK) {
                    hasEntity = Layout.getDao().idExists("Layout::::" + desc.selfHref);
                }
            }
            else if (desc instanceof CardTemplateDescriptor) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    hasEntity = CardTemplate.getDao()
                                            .idExists("CardTemplate::::" + desc.selfHref);
                }
            }
            else if (desc instanceof BannerDescriptor) {
                synchronized (Banner.DATABASE_LOCK) {
                    hasEntity = Banner.getDao().idExists("Banner::::" + desc.selfHref);
                }
            }
            else if (desc instanceof DynamicBannerDescriptor) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    hasEntity = DynamicBanner.getDao().idExists("DynamicBanner::::" + desc.selfHref);
                }
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Entity for the database");
        }
        return hasEntity;
    }

    /**
     * Needs the unfiltered Collection to be stored first. With no stored Collection, or on a
     * database error, the answer is false.
     */
    public boolean hasFilteredCollection(CollectionDescriptor desc) {
    	boolean hasFilteredCollection = false;
    	
    	try {
            synchronized (Collection.DATABASE_LOCK) {
                Collection unfilteredCollection =
                    Collection.getDao().queryForId("Collection::::" + desc.selfHref);
                if (unfilteredCollection != null) {
                	// The visibility hash is passed only for filterable descriptors. Otherwise
                	// null selects the unfiltered view.
                	hasFilteredCollection = unfilteredCollection.hasFilteredCollection(
                	    desc.isFilterable() ? desc.contentVisibilityResponse.hash : null);
                }
            }
    	}
    	catch (SQLException e) {
    	    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Collection for the database");
    	}

    	return hasFilteredCollection;
    }

    /**
     * Create a shell Publication for the given project.
     * @param projectId
     * @param selfHref
     * @return Publication
     */
    public Publication createPublication(String projectId, String selfHref) {
    	// Builds a shell descriptor in memory and never consults the database, so every call
    	// returns a new instance. For projectId "p1" the entityId is "urn:p1", and name and
    	// publicationId are both "p1".
    	PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
    	shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
    	LinkDescriptor ld = new LinkDescriptor();
    	ld.name = "self";
    	ld.href = selfHref;
    	// The link map is keyed by link name, so the self link is stored under "self".
    	shellPublicationDescriptor.links.put(ld.name, ld);
    	shellPublicationDescriptor.isShell = true;
    	shellPublicationDescriptor.name = projectId;
    	shellPublicationDescriptor.entityId = "urn:" + projectId;
    	shellPublicationDescriptor.publicationId = projectId;
    	shellPublicationDescriptor.selfHref = selfHref;
    	return createPublication(shellPublicationDescriptor);
    }
    
    /**
     * Create or get the Publication referenced by the supplied descriptor.
     * 
     * @param desc
     * @return Publication
     */
    public Publication getOrCreatePublication(PublicationDescriptor desc) {
        // The lookup and the create step both run under _publicationLock. The lookup also takes
        // DATABASE_LOCK.
        synchronized (_publicationLock) {
            Publication publication = null;

            synchronized (Publication.DATABASE_LOCK) {
                // A SQLException leaves publication null, so a failed lookup falls through to
                // creating a new one.
                try {
                    publication =
                        Publication.getDao().queryForId("Publication::::" + desc.selfHref);
                }
                catch (SQLException e) {
                }
            }
            if (publication == null) {
                publication = createPublication(desc);
            }

            return publication;
        }
    }

    /**
     * Each create helper injects members before calling postConstruct, so postConstruct runs with
     * the factory-supplied dependencies already set.
     */
    private Publication createPublication(PublicationDescriptor publicationDescriptor) {
        synchronized (_publicationLock) {
            Publication newPublication = new Publication(publicationDescriptor);
            _applicationGraph.inject(newPublication);
            newPublication.postConstruct();
            return newPublication;
        }
    }
    
    /**
     * Called while getOrCreateArticle(String) already holds _articleLock. Java monitors are
     * reentrant, so taking it again does not block.
     */
    private Article createArticle(String entityName) {
        synchronized (_articleLock) {
            ArticleDescriptor descriptor = new ArticleDescriptor();
            descriptor.isShell = true;
            // selfHref depends on the current segment name, so the same name can map to different
            // stored ids under different segments.
            descriptor.selfHref =
                _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName,
                                               _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.ARTICLE, entityName);
            descriptor.name = entityName;

            return createArticle(descriptor);
        }
    }

    /**
     * Get or create an Article by entity name. This is for fetching an Article using a URL
     * scheme where an article is featured by its name.
     * 
     * @param entityName The name of the Article entity
     * @return the corresponding Article
     */
    public Article getOrCreateArticle(String entityName) {
        // A null entityName skips the lookup and creates a shell with a null name.
        // generateEntityId then returns null for the entityId.
        synchronized (_articleLock) {
            Article article = null;
    
            if (entityName != null) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        article =
                            Article
                                .getDao()
                                .queryForId(
                                        "Article::::" + _httpUtils
                                            .createGetEntityHref(EntityType.ARTICLE, entityName,
                                                                 _settingsService.getSegmentName()));
                    }
                    catch (SQLException e) {
                    }
                }
            }
            if (article == null) {
                article = createArticle(entityName);
            }
    
            return article;
        }
    }
    
    /**
     * Takes no lock itself. Both callers hold _articleLock.
     */
    private Article createArticle(ArticleDescriptor articleDescriptor) {
        Article newArticle = new Article(articleDescriptor);
        _applicationGraph.inject(newArticle);
        newArticle.postConstruct();
        return newArticle;
    }
    
    /**
     * Create or retrieve the Article referenced by the supplied descriptor.
     * 
     * @param articleDescriptor - Article descriptor
     * @return Article
     */
    public Article getOrCreateArticle(ArticleDescriptor articleDescriptor) {
        synchronized (_articleLock) {
            Article article = null;

            // Sideloaded descriptors skip the lookup, so they always get a fresh Article even when
            // one with the same id is stored.
            if (!articleDescriptor.isSideloaded) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        article =
                            Article.getDao().queryForId("Article::::" + articleDescriptor.selfHref);
                    }
                    catch (SQLException e) {
                    }
                }
            }

            if (article == null) {
                article = createArticle(articleDescriptor);
            }

            return article;
        }
    }

    /**
     * Create an unfiltered Collection
     * 
     * If you want to get a filtered view of a Collection, use getOrCreateFilteredCollection
     * 
     * @param collectionDescriptor
     * @return Collection
     */
    private Collection createCollection(CollectionDescriptor collectionDescriptor) {
        Collection newCollection = new Collection(collectionDescriptor);
        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();
        return newCollection;
    }

    public FilteredCollection createFilteredCollection(Collection unfilteredCollection,
                                                       FilteredCollectionData data) {
        FilteredCollection newCollection = new FilteredCollection(unfilteredCollection, data);
        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();
        return newCollection;
    }

    /**
     * Access the saved unfiltered Collection by ID. Create if not exist.
     * 
     *
     * If implementing Search, create path should be:
     * 1. Search terms + Entity ID
     * 2. Create Unfiltered Collection
     * 3. Create Filtered Collection
     * 
     * If implementing normal View configuration, the create path should be:
     * 1. Create Unfiltered Collection from Entity ID
     * 2. get or create filtered collection
     *
     * @param collectionDescriptor
     * @return Collection
     */
    public Collection getOrCreateCollection(CollectionDescriptor collectionDescriptor) {
        // A stored Collection is reused. A shell whose version changed is updated in place before
        // returning, and everything else is created.
        synchronized (_collectionLock) {
            Collection collection = null;

            if (!collectionDescriptor.isSideloaded) {
                synchronized (Collection.DATABASE_LOCK) {
                    try {
                        collection =
                            Collection.getDao().queryForId(
                                    "Collection::::" + collectionDescriptor.selfHref);
                    }
                    catch (SQLException e) {
                    }
                }
            }

            if (collection != null) {
                // When both the stored collection and the descriptor are shells that differ only
                // in version, apply the new version in place, unless a refresh or update check
                // is already running on the collection.

                Operation<?> currentStateChangingOperation = collection.getCurrentStateChangingOperation();
                // Objects.equals treats two null versions as equal, so a null-to-null match
                // triggers no update.
                if (collection.isShell() && collectionDescriptor.isShell
                        && !Objects.equals(collectionDescriptor.version, collection.getVersion())
                        && !(currentStateChangingOperation instanceof EntityRefreshOperation)
                        && !(currentStateChangingOperation instanceof EntityUpdateCheckOperation)) {
                    try {
                        // This operation needs to completely finish before returning from this
                        // function. Another create/get here will quickly find the entity and must
                        // be able to depend on the new version being applied.
                        CollectionShellInPlaceUpdateOperation op =
                            _operationFactory.createCollectionShellInPlaceUpdateOperation(
                                collection, collectionDescriptor);
                        // _collectionLock is still held here, so every other get-or-create of a
                        // collection waits until this update finishes.
                        op.start();
                        op.waitForCompletion();
                    }
                    catch (Exception e) {
                        DpsLog.e(DpsLogCategory.OPERATIONS, e);
                    }
                }
            }
            else {
                collection = createCollection(collectionDescriptor);
            }

            return collection;
        }
    }

    /**
     * Retrieve a filtered view of the supplied collection descriptor, creating the Collection and
     * filtered view if necessary.
     * 
     * @param collectionDescriptor
     *            - collection descriptor
     * @return the filtered collection
     */
    public FilteredCollection getOrCreateFilteredCollection(
        CollectionDescriptor collectionDescriptor) {
        // Takes _filteredCollectionLock before getOrCreateCollection takes _collectionLock. Other
        // paths must use the same order.
        synchronized (_filteredCollectionLock) {
            return getOrCreateCollection(collectionDescriptor).getOrCreateFilteredCollection(
                collectionDescriptor);
        }
    }
    
    /**
     * Get or create a Collection by entity name. This is for fetching a Collection using a URL
     * scheme where a collection is featured by its name.
     * 
     * @param entityName The name of the Collection entity
     * @return the corresponding Collection wrapped in a FilteredCollection
     */
    public FilteredCollection getOrCreateFilteredCollection(String entityName) {
        // Goes through the full get-or-create path, so a stored view with the same selfHref is
        // reused rather than replaced by this shell.
        CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
        collectionDescriptor.isShell = true;
        collectionDescriptor.selfHref =
            _httpUtils.createGetEntityHref(EntityType.VIEW, entityName,
                                           _settingsService.getSegmentName());
        collectionDescriptor.entityId = generateEntityId(EntityType.VIEW, entityName);
        collectionDescriptor.name = entityName;

        return getOrCreateFilteredCollection(collectionDescriptor);
    }

    /**
     * Create a search Collection
     * 
     * @param collectionDescriptor
     *            - collection descriptor
     * @return Filtered collection for this search
     */
    public FilteredCollection createSearch(CollectionDescriptor collectionDescriptor) {
        // Always builds a new unfiltered Collection and never looks one up, so each search starts
        // from its own instance.
        synchronized (_filteredCollectionLock) {
            return createCollection(collectionDescriptor).getOrCreateFilteredCollection(
                collectionDescriptor);
        }
    }

    /**
     * Create a new FilteredCollectionData object.
     * 
     * @param collectionDescriptor the descriptor of the filtered collection
     * @returns a new FilteredCollectionData
     */
    private FilteredCollectionData createFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        FilteredCollectionData filteredCollectionData = new FilteredCollectionData(collectionDescriptor);
        _applicationGraph.inject(filteredCollectionData);
        filteredCollectionData.postConstruct();
        return filteredCollectionData;
    }

    /**
     * Get the stored FilteredCollectionData for the descriptor, or create a new one if none is
     * found or the descriptor is sideloaded.
     *
     * @param collectionDescriptor the descriptor of the filtered collection requested
     * @returns a reference to this filtered collection data object
     */
    public FilteredCollectionData getOrCreateFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        // The key comes from FilteredCollection.generateId instead of the "<Type>::::" pattern, so
        // lookups here must use that same generator.
        synchronized (_filteredCollectionDataLock) {
            FilteredCollectionData data = null;
            if (!collectionDescriptor.isSideloaded) {
                synchronized (FilteredCollectionData.DATABASE_LOCK) {
                    try {
                        // A SQLException leaves data null, which leads to creating new data.
                        data = FilteredCollectionData.getDao().queryForId(
                            FilteredCollection.generateId(collectionDescriptor));
                    }
                    catch (SQLException e) {
                        //assume not found.
                    }
                }
            }
            if (data == null) {
                data = createFilteredCollectionData(collectionDescriptor);
            }
            return data;
        }
    }

    private Banner createBanner(BannerDescriptor bannerDescriptor) {
        Banner newBanner = new Banner(bannerDescriptor);
        _applicationGraph.inject(newBanner);
        newBanner.postConstruct();
        return newBanner;
    }

	public Banner getOrCreateBanner(BannerDescriptor bannerDescriptor) {
        synchronized (_bannerLock) {
            Banner banner = null;

            // A SQLException leaves banner null, so a failed lookup creates a new Banner.
            synchronized (Banner.DATABASE_LOCK) {
                try {
                    banner = Banner.getDao().queryForId(
                        "Banner::::" + bannerDescriptor.selfHref);
                }
                catch (SQLException e) {
                }
            }
            
            if (banner == null) {
                banner = createBanner(bannerDescriptor);
            }

            return banner;            
        }
	}

    /**
     * Create a shell banner by entity name
     * @param entityName - banner name
     * @return - shell banner
     */
    private Banner createBanner(String entityName) {
        // Reentered from getOrCreateBanner(String), which already holds _bannerLock.
        synchronized (_bannerLock) {
            BannerDescriptor descriptor = new BannerDescriptor();
            descriptor.isShell = true;
            descriptor.selfHref =
                    _httpUtils.createGetEntityHref(EntityType.BANNER, entityName,
                            _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.BANNER, entityName);
            descriptor.name = entityName;

            return createBanner(descriptor);
        }
    }

    /**
     * Get or create a Banner by entity name. This is for fetching a Banner using a URL
     * scheme where a banner is featured by its name.
     *
     * @param entityName The name of the Banner entity
     * @return the corresponding Banner
     */
    public Banner getOrCreateBanner(String entityName) {
        synchronized (_bannerLock) {
            Banner banner = null;

            // A null entityName skips the lookup and creates a shell whose entityId is null.
            if (entityName != null) {
                synchronized (Banner.DATABASE_LOCK) {
                    try {
                        banner =
                                Banner
                                        .getDao()
                                        .queryForId(
                                                "Banner::::" + _httpUtils.createGetEntityHref(EntityType.BANNER, entityName,
                                                        _settingsService.getSegmentName()));
                    } catch (SQLException e) {
                    }
                }
            }
            if (banner == null) {
                banner = createBanner(entityName);
            }

            return banner;
        }
    }

    /**
     * Create a shell dynamic banner referenced by name.
     * @param entityName The name of the DynamicBanner entity.
     * @return Created DynamicBanner.
     */
    private DynamicBanner createDynamicBanner(String entityName) {
        // Reentered from getOrCreateDynamicBanner(String), which already holds _dynamicBannerLock.
        synchronized (_dynamicBannerLock) {
            DynamicBannerDescriptor desc = new DynamicBannerDescriptor();
            desc.isShell = true;
            desc.selfHref =
                _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName,
                                               _settingsService.getSegmentName());
            desc.entityId = generateEntityId(EntityType.DYNAMIC_BANNER, entityName);
            desc.name = entityName;
    
            return createDynamicBanner(desc);
        }
    }
    
    /**
     * Get or create a DynamicBanner by entity name. This is for fetching a DynamicBanner using a
     * URL scheme where a banner is featured by its name.
     * 
     * @param entityName The name of the DynamicBanner entity
     * @return the corresponding DynamicBanner
     */
    public DynamicBanner getOrCreateDynamicBanner(String entityName) {
        synchronized (_dynamicBannerLock) {
            DynamicBanner dynamicBanner = null;
    
            // A null entityName skips the lookup and creates a shell whose entityId is null.
            if (entityName != null) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    try {
                        dynamicBanner =
                            DynamicBanner
                                .getDao()
                                .queryForId(
                                    "DynamicBanner::::" + _httpUtils
                                        .createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName,
                                                             _settingsService.getSegmentName()));
                    }
                    catch (SQLException e) {
                    }
                }
            }
            if (dynamicBanner == null) {
                dynamicBanner = createDynamicBanner(entityName);
            }
    
            return dynamicBanner;
        }
    }

    private DynamicBanner createDynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
        DynamicBanner dynamicBanner = new DynamicBanner(dynamicBannerDescriptor);
        _applicationGraph.inject(dynamicBanner);
        dynamicBanner.postConstruct();
        return dynamicBanner;
    }
    
    public DynamicBanner getOrCreateDynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
        synchronized (_dynamicBannerLock) {
            DynamicBanner dynamicBanner = null;
    
            // Sideloaded descriptors always get a new DynamicBanner, even if one with the same id
            // is stored.
            if (!dynamicBannerDescriptor.isSideloaded) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    try {
                        dynamicBanner =
                            DynamicBanner.getDao().queryForId(
                                    "DynamicBanner::::" + dynamicBannerDescriptor.selfHref);
                    }
                    catch (SQLException e) {
                    }
                }
            }
            
            if (dynamicBanner == null) {
                dynamicBanner = createDynamicBanner(dynamicBannerDescriptor);
            }
    
            return dynamicBanner;            
        }
    }

    private Layout createLayout(LayoutDescriptor layoutDescriptor) {
        Layout newLayout = new Layout(layoutDescriptor);
        _applicationGraph.inject(newLayout);
        newLayout.postConstruct();
        return newLayout;
    }

    /**
     * Create or get the Layout referenced by the supplied descriptor.
     * 
     * @param layoutDescriptor
     * @return Layout
     */
    public Layout getOrCreateLayout(LayoutDescriptor layoutDescriptor) {
        synchronized (_layoutLock) {
            Layout layout = null;
    
            // A SQLException leaves layout null, so a failed lookup creates a new Layout.
            synchronized (Layout.DATABASE_LOCK) {
                try {
                    layout =
                        Layout.getDao().queryForId("Layout::::" + layoutDescriptor.selfHref);
                }
                catch (SQLException e) {
                }
            }
    
            if (layout == null) {
                layout = createLayout(layoutDescriptor);
            }
    
            return layout;            
        }
    }

    /**
     * Create or get the SharedResource referenced by the supplied descriptor.
     * @param descriptor
     * @return SharedResource
     */
    public SharedResource getOrCreateSharedResource(SharedResourceDescriptor descriptor) {
        // A stored resource is reused as-is except that a missing entityId is filled from the
        // descriptor. A different non-null entityId is left unchanged.
        SharedResource sharedResource = null;

        synchronized (_sharedResourceLock) {
            synchronized (SharedResource.DATABASE_LOCK) {
                try {
                    sharedResource =
                        SharedResource.getDao().queryForId(
                                "SharedResource::::" + descriptor.selfHref);
                }
                catch (SQLException e) {
                }
            }

            if (sharedResource != null) {

                // make sure that the existing
                // object (if any) has the correct
                // entityId
                if (sharedResource.getEntityId() == null) {

                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE,
                             "Updating entityId on shared resource that was missing an entityId."
                                     + " This should only happen after updating the database to version 31. %s",
                             descriptor.entityId);

                    // The field is set on the returned object immediately. Persisting it happens
                    // in the background, so the stored row may lag until that write completes.
                    sharedResource.setEntityId(descriptor.entityId);
                    sharedResource.backgroundPersist();
                }
                
            }
            else {
                // Creation happens inside both locks, unlike most kinds here where only the
                // factory lock covers creation.
                sharedResource = createSharedResource(descriptor);
            }

            return sharedResource;
        }
    }

    private SharedResource createSharedResource(SharedResourceDescriptor descriptor) {
        SharedResource newSharedResource = new SharedResource(descriptor);
        _applicationGraph.inject(newSharedResource);
        newSharedResource.postConstruct();
        return newSharedResource;
    }

    /**
     * Create an ArticleSharedResource
     * 
     * @param article ArticleSharedResource's article
     * @return ArticleSharedResource
     */
    public ArticleSharedResource createArticleSharedResource(Article article,
                                                             Resource resource,
                                                             UnversionedReference<SharedResource> ref) {
        ArticleSharedResource articleSharedResource =
            new ArticleSharedResource(article, resource, ref);
        _applicationGraph.inject(articleSharedResource);
        articleSharedResource.postConstruct();
        return articleSharedResource;
    }

    /**
     * Create a DynamicBannerSharedResource
     *
     * @param dynamicBanner DynamicBannerSharedResource's dynamic banner.
     * @return Create DynamicBannerSharedResource.
     */
    public DynamicBannerSharedResource createDynamicBannerSharedResource(DynamicBanner dynamicBanner,
                                                                         Resource resource,
                                                                         UnversionedReference<SharedResource> ref) {
        DynamicBannerSharedResource dynamicBannerSharedResource =
            new DynamicBannerSharedResource(dynamicBanner, resource, ref);
        _applicationGraph.inject(dynamicBannerSharedResource);
        dynamicBannerSharedResource.postConstruct();
        return dynamicBannerSharedResource;
    }

    /**
     * Create collection element
     */
    public CollectionElement createCollectionElement(Collection collection,
                                                     ContentElement<?> contentElement,
                                                     int chunkId,
                                                     int chunkIndex,
                                                     String sortValue,
                                                     CardTemplate cardTemplate) {
        
        // Differs from the sideloading variant only by carrying sortValue and cardTemplate and
        // passing true as the last argument.
        CollectionElement collectionElement = new CollectionElement(
            collection,
            contentElement,
            chunkId,
            chunkIndex,
            sortValue,
            cardTemplate,
            true);
        _applicationGraph.inject(collectionElement);
        collectionElement.postConstruct();
        return collectionElement;
    }

    public CollectionElement createCollectionElementForSideloading(Collection collection,
            ContentElement<?> contentElement,
            int chunkId,
            int chunkIndex) {

        // Sideloaded elements carry no sort value or card template and pass false as the last
        // argument.
        synchronized (_collectionElementLock) {

            // if we sideload, we never store order
            CollectionElement collectionElement = new CollectionElement(collection,
                    contentElement, chunkId, chunkIndex, null, null, false);
            _applicationGraph.inject(collectionElement);
            collectionElement.postConstruct();
            return collectionElement;
        }       

    }

    /**
     * Create card
     * 
     * @param desc card template descriptor
     * @return - Returns a card
     */
    private CardTemplate createCardTemplate(CardTemplateDescriptor desc) {
        CardTemplate card = new CardTemplate(desc);
        _applicationGraph.inject(card);
        card.postConstruct();
        return card;
    }

    public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc) {
        synchronized (_cardLock) {
            CardTemplate card = null;
    
            synchronized (CardTemplate.DATABASE_LOCK) {
                try {
                    card = CardTemplate.getDao().queryForId("CardTemplate::::" + desc.selfHref);
                }
                catch (SQLException e) {
                }
            }
    
            if (card == null) {
                card = createCardTemplate(desc);
            }
    
            return card;
        }
    }

    /**
     * Creates an unpersisted LayoutCardTemplate with the given @param layout and @param template
     *
     * @param layout A Layout entity with an id
     * @param template A CardTemplate entity witn an id
     * @return LayoutCardTemplate that has not been persisted
     */
    private LayoutCardTemplate createLayoutCardTemplate(Layout layout, CardTemplate template) {
        LayoutCardTemplate newLayoutCardTemplate = new LayoutCardTemplate(layout, template);
        _applicationGraph.inject(newLayoutCardTemplate);
        newLayoutCardTemplate.postConstruct();
        return newLayoutCardTemplate;
    }

    /**
     * Create or get the layoutCardTemplate referenced by the supplied layout and template.
     *
     * @param layout A Layout
     * @param template A card template
     *
     * @return LayoutCardTemplate
     */
    public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate template) {
        synchronized (_layoutCardTemplateLock) {
            LayoutCardTemplate layoutCardTemplate = null;
    
            synchronized (LayoutCardTemplate.DATABASE_LOCK) {
                try {
                    // Matched by the (layoutId, cardTemplateId) pair rather than an id string.
                    // queryForFirst returns one row even if several match.
                    layoutCardTemplate =
                        LayoutCardTemplate.getDao().queryBuilder().where()
                            .eq("layoutId", layout).and()
                            .eq("cardTemplateId", template).queryForFirst();
                }
                catch (SQLException e) {
                }
            }
    
            if (layoutCardTemplate == null) {
                // The new join is not persisted here.
                layoutCardTemplate = createLayoutCardTemplate(layout, template);
            }
    
            return layoutCardTemplate;
        }
    }

    public FilteredCollectionChunks createFilteredCollectionChunks(
            CollectionChunks unfilteredCollectionChunks,
            Map<String, Boolean> visibilityMap,
            SignalFactory signalFactory) {

        // Built without graph injection or postConstruct. Its signal factory is passed in
        // directly.
        FilteredCollectionChunks filteredCollectionChunks = new FilteredCollectionChunks(
                unfilteredCollectionChunks, visibilityMap, signalFactory);

        return filteredCollectionChunks;
    }

    /**
     * Create CollectionChunks
     */
    public CollectionChunks createCollectionChunks(Collection collection) {
        // Injected but not post-constructed here.
        CollectionChunks collectionChunks = new CollectionChunks(collection);
        _applicationGraph.inject(collectionChunks);
        return collectionChunks;
    }

    /**
     * Private worker method for creating chunks for signaling. These have the signaling flag set
     * and are persisted right away. They are initialized either with an ElementsDescriptor or
     * with a list of CollectionElements.
     */
    private PagedChunk createSignalingChunk(CollectionChunks chunks) {
        
        // Persisted once before it is initialized, so the chunk has a stored row right away. Both
        // public overloads persist again after init.
        PagedChunk chunk = new PagedChunk(chunks, true);
        _applicationGraph.inject(chunk);
        chunk.postConstruct();
        try {
            chunk.persist();
        }
        catch (SQLException e) {
            // A persist failure is only logged. The chunk is returned either way.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Persist PagedChunk failed.");
        }

        return chunk;
    }

    /**
     * create a signaling chunk initialized with an elements descriptor.
     */
    public PagedChunk createSignalingChunk(CollectionChunks chunks, ElementsDescriptor desc) {
       
        PagedChunk chunk = createSignalingChunk(chunks);
        // The second persist stores the state set by init. A failure is logged and the chunk is
        // still returned.
        chunk.init(desc);

        try {
            chunk.persist();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Persist PagedChunk failed.");
        }

        return chunk;
    }

    /**
     * create a signaling chunk initialized with a list of CollectionElements
     */
    public PagedChunk createSignalingChunk(CollectionChunks chunks,
                                           List<CollectionElement> elements) {
        
        PagedChunk chunk = createSignalingChunk(chunks);
        // Same persist-after-init step as the descriptor overload. A failure is only logged.
        chunk.init(elements);

        try {
            chunk.persist();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Persist PagedChunk failed.");
        }

        return chunk;
    }


    /**
     * Create entitlement
     * 
     * @param entitlementDescriptor entitlement descriptor
     * @return - entitlement
     */
    public Entitlement createEntitlement(EntitlementDescriptor entitlementDescriptor) {
        Entitlement entitlement = new Entitlement(entitlementDescriptor);
        _applicationGraph.inject(entitlement);
        entitlement.postConstruct();
        return entitlement;
    }

    /**
     * Create an "empty" entitlement without a descriptor.
     * 
     * @return - entitlement
     */
    public Entitlement createNonEntitlement() {
        // A null descriptor and no postConstruct call give an entitlement with no descriptor data.
        Entitlement entitlement = new Entitlement(null);
        _applicationGraph.inject(entitlement);
        return entitlement;
    }

    /**
     * Creates an unversioned reference for the given entity id and current version.
     */
    public <T extends Entity> UnversionedReference<T> createUnversionedReference(String entityId, T currentVersion) {

        UnversionedReference<T> ref = new UnversionedReference<T>(entityId, currentVersion);
        _applicationGraph.inject(ref);
        ref.postConstruct();
        return ref;
    }

    public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(
        String entityId, T currentVersion) {

        // Looked up by the raw entityId, with no "<Type>::::" prefix. A stored reference is
        // returned whatever currentVersion holds.
        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                UnversionedReference<T> reference =
                    (UnversionedReference<T>)UnversionedReference.getDao().queryForId(entityId);

                if (reference != null) {
                    return reference;
                }

                // current version needs to be non-null to create a reference
                if (currentVersion != null) {
                    reference = createUnversionedReference(entityId, currentVersion);
                    return reference;
                }
            }
            catch (SQLException e) {
            }

            return null;
        }
    }

    /**
     * Returns null when no reference is stored or the query fails. The failure is logged.
     */
    public <T extends Entity> UnversionedReference<T> getAndUpdateUnversionedReference(Entity entity) {
        UnversionedReference<T> ref = null;
        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                ref = (UnversionedReference<T>) UnversionedReference.getDao().queryForId(entity.getEntityId());
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e);
            }
        }

        if (ref == null) {
            return ref;
        }

        // Updates only when versions differ. Objects.equals makes two null versions count as
        // equal.
        if (!Objects.equals(entity.getVersion(), ref.getLatest().getVersion())) {
            ref.setLatest((T) entity);
            // Runs after DATABASE_LOCK is released.
            ref.update(true);
        }

        return ref;
    }

    /**
     * Create MasterAccount
     * @param id - account id
     * @param title - account title
     * @param permissions - list of available permissions
     * @param publications - publications of the account
     */
    public MasterAccount createMasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications)
    {
        MasterAccount masterAccount = new MasterAccount(id, title, permissions, publications);
        _applicationGraph.inject(masterAccount);
        masterAccount.postConstruct();
        return masterAccount;
    }

    /**
     * Create PreflightPublication
     * 
     * @param id - publication id
     * @param title - publication title
     * @param name - publication name
     * @param publicationLink - link to the publication
     * @param permissions - permission string array
     */
    public PreflightPublication createPreflightPublication(String id, String title, String name, String publicationLink, ArrayList<String> permissions) {
        return new PreflightPublication(id, title, name, publicationLink, permissions);
    }

    /**
     * Returns null, not an empty list, when the query throws. Results are sorted by
     * MasterAccount's natural ordering.
     */
    public List<MasterAccount> getPreflightMasterAccounts() {
        synchronized (_preflightMasterAccountsLock) {
            List<MasterAccount> accounts = null;
            synchronized (MasterAccount.DATABASE_LOCK) {
                try {
                    accounts = MasterAccount.getDao().queryForAll();
                } catch (SQLException e) {
                }
            }

            if (accounts != null && !accounts.isEmpty()) {
                Collections.sort(accounts);
            }

            return accounts;
        }
    }

    /**
     * Builds the versioned href of an entity from its entity id ("urn:publication:type:name")
     * and version. Returns null if the entity id does not have four parts.
     */
    public String generateVersionedHref(String entityId, String version) {
        // entityId must be non-null. For "urn:pub1:{type}:intro" and version "3" this yields
        // "/publication/pub1/{type}/intro;version=3?deviceSegment=<segment>", with {type} taken
        // from toEdsIdString in lower case. Any other part count, including a name that contains
        // ':', returns null.
        String href = null;
        String[] stringTokens = entityId.split(":");
        if (stringTokens != null && stringTokens.length == 4) {
            String publicationId = stringTokens[1];
            EntityType entityType = EntityType.parse(stringTokens[2]);
            String entityName = stringTokens[3];

            Map<String, String> tokens = new HashMap<String, String>();
            tokens.put("publicationId", publicationId);
            tokens.put("entityType", entityType.toEdsIdString().toLowerCase());
            tokens.put("entityName", entityName);
            tokens.put("deviceSegment", _settingsService.getSegmentName());
            tokens.put("version", version);

            String path =
                "/publication/{publicationId}/{entityType}/{entityName};version={version}?deviceSegment={deviceSegment}";
            href = _httpUtils.expandTemplates(path, tokens);
            // Notify the backend that the caller of this function wants the embedded resources
            if (entityType == EntityType.VIEW) {
                href = _httpUtils.includeEmbedAllParam(href);
            }
        }

        return href;
    }

    /**
     * Returns null if type or entityName is null. With project "pub1" and name "intro" the result
     * is "urn:pub1:{type}:intro", which generateVersionedHref can split back into four parts only
     * while neither value contains ':'.
     */
    public String generateEntityId(EntityType type, String entityName) {
        String result = null;

        if (type != null && entityName != null) {
            Map<String, String> tokens = new HashMap<String, String>();
            tokens.put("publicationId", _settingsService.getProjectId());
            tokens.put("entityType", type.toEdsIdString().toLowerCase());
            tokens.put("entityName", entityName);

            String path = "urn:{publicationId}:{entityType}:{entityName}";
            result = _httpUtils.expandTemplates(path, tokens);
        }

        return result;
    }
}
