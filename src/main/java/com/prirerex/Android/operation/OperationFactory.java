/*
 * Creates each kind of operation the app runs and wires it before handing it out: sign-in and
 * sign-out, refreshes, update checks, manifest and shared resource downloads and parses, pinning,
 * purging and purchasing. Nearly every create method follows the same four steps. It constructs
 * the operation with its arguments and sometimes some of this factory's own dependencies, lets the
 * application ObjectGraph inject the operation's own fields, calls postConstruct, and then calls
 * setOwner with the model object the operation belongs to. The factory is a singleton whose fields
 * are filled by its inject adapter. Several list and bucket operations receive the factory itself,
 * which gives them every create method here.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.articlemodel.parser.ArticleXmlReader;
import com.prirerex.Android.articlemodel.parser.DynamicContentManifestXmlReader;
import com.prirerex.Android.articlemodel.parser.FolioXmlReader;
import com.prirerex.Android.articlemodel.parser.ManifestJsonReader;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.collectionview.controller.LoadAtTarget;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.operation.collection.CollectionElementsDownloadOperationBucket;
import com.prirerex.Android.operation.collection.CollectionLoadElementsOperation;
import com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation;
import com.prirerex.Android.operation.collection.CollectionShellInPlaceUpdateOperation;
import com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperation;
import com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationList;
import com.prirerex.Android.operation.download.DynamicContentUpdateAndDownloadOperationList;
import com.prirerex.Android.operation.download.DynamicContentUpdateOperationList;
import com.prirerex.Android.operation.download.ManifestJsonDownloadOperation;
import com.prirerex.Android.operation.download.ManifestJsonParseOperation;
import com.prirerex.Android.operation.download.ManifestXmlDownloadOperation;
import com.prirerex.Android.operation.download.ManifestXmlParseOperation;
import com.prirerex.Android.operation.download.RefreshProductIdsOperation;
import com.prirerex.Android.operation.download.SetSharedResourcesOperation;
import com.prirerex.Android.operation.download.SharedResourceDownloadOperation;
import com.prirerex.Android.operation.download.SharedResourceDownloadOperationList;
import com.prirerex.Android.operation.download.SharedResourceJsonDownloadOperation;
import com.prirerex.Android.operation.download.SharedResourceJsonParseOperation;
import com.prirerex.Android.operation.download.SharedResourcesDownloadOperationBucket;
import com.prirerex.Android.operation.download.SharedResourcesDownloadOperationList;
import com.prirerex.Android.operation.pinning.ClearPinFlagsOperation;
import com.prirerex.Android.operation.pinning.PinCollectionArticlesOperation;
import com.prirerex.Android.operation.pinning.PinCollectionBrowsePageOperation;
import com.prirerex.Android.operation.pinning.PinCollectionDynamicBannersOperationList;
import com.prirerex.Android.operation.pinning.PinCollectionOperationList;
import com.prirerex.Android.operation.pinning.PinCollectionPagedChunksOperation;
import com.prirerex.Android.operation.pinning.SetPinInProgressOperation;
import com.prirerex.Android.operation.pinning.SetPinnedOperation;
import com.prirerex.Android.operation.pinning.SetPinnedWithErrorOperation;
import com.prirerex.Android.operation.pinning.UnpinCollectionOperation;
import com.prirerex.Android.operation.pinning.UnpinCollectionOperationList;
import com.prirerex.Android.operation.prefetch.PrefetchCardOperationList;
import com.prirerex.Android.operation.purge.AbstractPurgeOperation;
import com.prirerex.Android.operation.purge.CollectionPurgeOperation;
import com.prirerex.Android.operation.purge.DynamicContentPurgeOperation;
import com.prirerex.Android.operation.purge.SharedResourcePurgeOperation;
import com.prirerex.Android.operation.purge.UpdateAccessedTimeOperation;
import com.prirerex.Android.operation.refresh.CollectionRefreshOperation;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.operation.refresh.LayoutRefreshOperation;
import com.prirerex.Android.operation.refresh.SearchRefreshOperation;
import com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperation;
import com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperationBucket;
import com.prirerex.Android.operation.update.CollectionUpdateCheckOperation;
import com.prirerex.Android.operation.update.CollectionVisibilityCheckOperation;
import com.prirerex.Android.operation.update.EntityUpdateCheckOperation;
import com.prirerex.Android.operation.update.PublicationUpdateCheckOperation;
import com.prirerex.Android.operation.update.SharedResourceUpdateCheckOperation;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DownloadAndParseArticlesJsonOperation;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for creating operations.
 */
@Singleton
public class OperationFactory
{
    /**
     * Collaborators filled once by the inject adapter after construction. They are still null
     * inside the constructor, so no create method may run before injection finishes. Several are
     * passed straight into operation constructors, so those operations get them as arguments as
     * well as through any injection of their own.
     */
    @Inject ArticleXmlReader _articleXmlReader;
    @Inject DatabaseUtils _databaseUtils;
    @Inject BackgroundExecutor _executor;
    @Inject FileUtils _fileUtils;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject DeviceUtils _deviceUtils;
    @Inject ManifestJsonReader _manifestJsonReader;
    @Inject ThreadUtils _threadUtils;
    @Inject SettingsService _settingsService;
    @Inject DpsDownloadManager _downloadManager;
    @Inject DynamicContentManifestXmlReader _manifestXmlReader;
    /**
     * Every create method uses this graph to inject the new operation's own fields before
     * postConstruct, so anything postConstruct reads from injected fields is already set.
     */
    @Inject ObjectGraph _applicationGraph;
    @Inject StreamFactory _streamFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject SearchEvents _searchEvents;
    @Inject CollectionEvents _collectionEvents;
    @Inject SignalFactory _signalFactory;
    @Inject SharedResourceUtils _sharedResourceUtils;

    /**
     * Takes no arguments. The inject adapter builds the factory through this constructor and then
     * assigns all the fields above.
     */
    @Inject
    public OperationFactory()
    {}

    /**
     * The credentials go only to the constructor. The owner is the AuthenticationModel, set last
     * with the one-argument form of setOwner.
     */
    public SignInOperation createSignIn(AuthenticationModel owner, String userName, String password)
    {
        SignInOperation operation = new SignInOperation(userName, password);

        // Injection has to come first: the operation was created with new, so none of its injected
        // fields are set until this call, and postConstruct and setOwner run after it.
        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Same sequence as sign-in but with no credentials. The operation gets its owner only through
     * setOwner, using the one-argument form.
     */
    public SignOutOperation createSignOut(AuthenticationModel owner)
    {
        SignOutOperation operation = new SignOutOperation();

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Gets the file, database, stream and manifest XML reader dependencies through its
     * constructor. The same DynamicContent is both the constructor argument and the owner, set
     * with true.
     */
    public ManifestXmlParseOperation createManifestXmlParse(DynamicContent owner)
    {
        ManifestXmlParseOperation dynamicContentOperation = new ManifestXmlParseOperation(owner, this._fileUtils, this._databaseUtils, this._streamFactory, this._manifestXmlReader);

        this._applicationGraph.inject(dynamicContentOperation);

        dynamicContentOperation.postConstruct();

        dynamicContentOperation.setOwner(owner, true);

        return dynamicContentOperation;
    }

    /**
     * The parent collection goes only to the constructor. The IOException in the signature
     * propagates out of the construction steps, since nothing in this method catches or wraps it.
     */
    public ManifestXmlDownloadOperation createManifestXmlDownload(DynamicContent owner, Collection parentCollection) throws IOException
    {
        ManifestXmlDownloadOperation operation = new ManifestXmlDownloadOperation(owner, parentCollection, this._downloadManager, this._threadUtils, this._settingsService);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner, true);

        return operation;
    }

    /**
     * Receives the widest set of factory dependencies among the content operations: download,
     * thread, settings, file, stream, article and folio readers, and article view helpers. The
     * progress listener is handed through unchanged.
     */
    public DynamicContentDownloadAndParseOperation createDynamicContentDownloadAndParse(DynamicContent owner, Collection parentCollection, FileListDownloadOperation.DownloadTaskProgressListener listener) throws IOException
    {
        DynamicContentDownloadAndParseOperation operation = new DynamicContentDownloadAndParseOperation(owner, parentCollection, listener, this._downloadManager, this._threadUtils, this._settingsService, this._fileUtils, this._streamFactory, this._articleXmlReader, this._folioXmlReader, this._articleViewUtils);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner, true);

        return operation;
    }

    /**
     * Refresh operations take only the model object and get anything else they need through graph
     * injection. Each sets that same object as owner, passing true as the second argument.
     */
    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> entity)
    {
        EntityRefreshOperation operation = new EntityRefreshOperation(entity);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(entity, true);

        return operation;
    }

    public CollectionRefreshOperation createCollectionRefreshOperation(Collection collection)
    {
        CollectionRefreshOperation operation = new CollectionRefreshOperation(collection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    /**
     * Unlike the other refresh operations, the search refresh also receives the search and
     * collection analytics event objects through its constructor.
     */
    public SearchRefreshOperation createSearchRefreshOperation(Collection collection)
    {
        SearchRefreshOperation operation = new SearchRefreshOperation(collection, this._searchEvents, this._collectionEvents);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public LayoutRefreshOperation createLayoutRefreshOperation(Layout layout)
    {
        LayoutRefreshOperation operation = new LayoutRefreshOperation(layout);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(layout, true);

        return operation;
    }

    /**
     * Update checks work on an UnversionedReference rather than a loaded entity, and that
     * reference is also what gets set as owner.
     */
    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> entity)
    {
        EntityUpdateCheckOperation operation = new EntityUpdateCheckOperation(entity);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(entity, true);

        return operation;
    }

    /**
     * Same pattern as the entity check, narrowed to a reference to a Publication.
     */
    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> publication)
    {
        PublicationUpdateCheckOperation operation = new PublicationUpdateCheckOperation(publication);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(publication, true);

        return operation;
    }

    /**
     * Both flags pass straight through to the operation; the factory gives them no meaning of its
     * own.
     */
    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection, boolean isTopLevelCollection, boolean forceVisibilityInspection)
    {
        CollectionUpdateCheckOperation operation = new CollectionUpdateCheckOperation(collection, isTopLevelCollection, forceVisibilityInspection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    /**
     * Takes only the collection reference, which also becomes the owner.
     */
    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection)
    {
        CollectionVisibilityCheckOperation operation = new CollectionVisibilityCheckOperation(collection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    /**
     * The descriptor goes only to the constructor. The owner is the collection being updated.
     */
    public CollectionShellInPlaceUpdateOperation createCollectionShellInPlaceUpdateOperation(Collection collection, CollectionDescriptor descriptor)
    {
        CollectionShellInPlaceUpdateOperation operation = new CollectionShellInPlaceUpdateOperation(collection, descriptor);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    /**
     * The owner is the paged chunk itself rather than a collection, and the load-more option
     * passes through unchanged.
     */
    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option)
    {
        CollectionLoadMoreElementsOperation operation = new CollectionLoadMoreElementsOperation(elements, option);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(elements, true);

        return operation;
    }

    /**
     * The load target goes only to the constructor, and the collection is the owner.
     */
    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget)
    {
        CollectionLoadElementsOperation operation = new CollectionLoadElementsOperation(collection, loadAtTarget);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    /**
     * Returned as the general OperationList type, so callers see only the list interface. The
     * DynamicContent is the owner, set with the one-argument form.
     */
    public OperationList createDynamicContentUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, DynamicContent owner, boolean prefetch)
    {
        DynamicContentUpdateAndDownloadOperationList operation = new DynamicContentUpdateAndDownloadOperationList(collection, collectionElement, owner, prefetch);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Same shape as the update-and-download list, taking only the content and its parent
     * collection.
     */
    public OperationList createDynamicContentUpdateOperationList(DynamicContent owner, Collection parentCollection)
    {
        DynamicContentUpdateOperationList operation = new DynamicContentUpdateOperationList(owner, parentCollection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * The constructor takes the collection element first and the content second, the reverse of
     * this method's parameter order. Keep that in mind when changing either signature.
     */
    public OperationBucket createDynamicContentDownloadAndParseOperationBucket(DynamicContent owner, CollectionElement parent, boolean prefetch)
    {
        DynamicContentDownloadAndParseOperationBucket operation = new DynamicContentDownloadAndParseOperationBucket(parent, owner, prefetch);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Along with the content, element, listener and prefetch flag, the list receives this factory
     * itself, giving it access to every create method here.
     */
    public OperationList createDynamicContentDownloadAndParseOperationList(DynamicContent owner, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean prefetch)
    {
        DynamicContentDownloadAndParseOperationList operation = new DynamicContentDownloadAndParseOperationList(owner, collectionElement, progressListener, prefetch, this);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Chooses the purge operation from the runtime type of the purgeable, testing DynamicContent,
     * then SharedResource, then Collection. An object that matches more than one test takes the
     * first matching branch. For example, a FilteredCollection fails the first two tests and gets
     * a CollectionPurgeOperation.
     */
    public AbstractPurgeOperation createPurgeOperation(Purgeable purgeable)
    {
        AbstractPurgeOperation operation;

        if(purgeable instanceof DynamicContent)
        {
            operation = new DynamicContentPurgeOperation((DynamicContent) purgeable);
        }
        else if (purgeable instanceof SharedResource)
        {
            operation = new SharedResourcePurgeOperation((SharedResource)purgeable);
        }
        else if (purgeable instanceof Collection)
        {
            // This branch casts to FilteredCollection, so callers must pass that subtype. Any
            // other Collection throws ClassCastException here rather than the
            // IllegalArgumentException below.
            operation = new CollectionPurgeOperation((FilteredCollection)purgeable);
        }
        else
        {
            // Any other type ends here, before injection. A null purgeable also reaches this
            // branch, because instanceof is false for null, and then fails with a
            // NullPointerException on getClass.
            throw new IllegalArgumentException("Unhandled purgeable type " + purgeable.getClass().getSimpleName());
        }

        // Injection, postConstruct and setOwner run once on whichever subclass was chosen, reached
        // through the AbstractPurgeOperation type.
        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(purgeable, true);

        return operation;
    }

    /**
     * The access time is passed through as given; the factory neither checks nor converts it.
     */
    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable purgeable, long accessTime)
    {
        UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, accessTime);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(purgeable, true);

        return operation;
    }

    /**
     * The content element is the owner, set with true.
     */
    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> contentElement)
    {
        RefreshEntitlementsOperation operation = new RefreshEntitlementsOperation(contentElement);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(contentElement, true);

        return operation;
    }

    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> contentElement)
    {
        RefreshOffersOperation operation = new RefreshOffersOperation(contentElement);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        // Unlike the entitlements refresh above, the owner here is set with the one-argument form.
        operation.setOwner(contentElement);

        return operation;
    }

    /**
     * The owner is the PurchasingService, while the product id and the parent activity go to the
     * constructor.
     */
    public PurchaseOperation createPurchaseOperation(PurchasingService owner, String productId, DpsActivity parentActivity)
    {
        PurchaseOperation operation = new PurchaseOperation(productId, parentActivity);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * The article is both the constructor argument and the owner.
     */
    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article article)
    {
        RefreshProductIdsOperation operation = new RefreshProductIdsOperation(article);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(article, true);

        return operation;
    }

    /**
     * Built as a SharedResourcesDownloadOperationList but returned as a plain OperationList. The
     * DynamicContent is its owner.
     */
    public OperationList createDynamicContentSharedResourcesDownloadOperationList(DynamicContent owner, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean prefetch)
    {
        SharedResourcesDownloadOperationList shard = new SharedResourcesDownloadOperationList(owner, collectionElement, progressListener, prefetch);

        this._applicationGraph.inject(shard);

        shard.postConstruct();

        shard.setOwner(owner);

        return shard;
    }

    /**
     * Same constructor arguments as the XML manifest download, but here the owner is set with the
     * one-argument form.
     */
    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(DynamicContent owner, Collection parentCollection) throws IOException
    {
        ManifestJsonDownloadOperation operation = new ManifestJsonDownloadOperation(owner, parentCollection, this._downloadManager, this._threadUtils, this._settingsService);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * The collection element is the source and the DynamicContent is the owner. Parsing uses the
     * same JSON reader that the shared resource operations below receive.
     */
    public ManifestJsonParseOperation createManifestJsonParseOperation(CollectionElement source, DynamicContent owner)
    {
        ManifestJsonParseOperation operation = new ManifestJsonParseOperation(source, owner, this._fileUtils, this._streamFactory, this._manifestJsonReader);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Takes the whole list of shared resources. The owner is the DynamicContent, not any single
     * resource.
     */
    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection collection, DynamicContent owner, List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener downloadTransitionProgressListener)
    {
        SharedResourcesDownloadOperationBucket operation = new SharedResourcesDownloadOperationBucket(collection, owner,sharedResources,downloadTransitionProgressListener);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Although a DynamicContent is passed to the constructor, setOwner receives the single shared
     * resource, so this list is owned by the resource it handles.
     */
    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection collection, DynamicContent owner, SharedResource sharedResources, FileListDownloadOperation.DownloadTaskProgressListener downloadTransitionProgressListener)
    {
        SharedResourceDownloadOperationList operation = new SharedResourceDownloadOperationList(collection, owner,sharedResources,downloadTransitionProgressListener);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(sharedResources);

        return operation;
    }

    /**
     * Besides the download, thread and settings helpers, this operation also gets the background
     * executor. The shared resource is the owner, set with true.
     */
    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection collection, DynamicContent owner, SharedResource sharedResources) throws IOException
    {
        SharedResourceJsonDownloadOperation operation = new SharedResourceJsonDownloadOperation(collection, owner,sharedResources, this._downloadManager, this._threadUtils,this._executor, this._settingsService);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(sharedResources,true);

        return operation;
    }
    /**
     * The shared resource is both the source to parse and the owner.
     */
    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource source)
    {
        SharedResourceJsonParseOperation operation = new SharedResourceJsonParseOperation(source,this._fileUtils, this._streamFactory, this._manifestJsonReader);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(source,true);

        return operation;
    }

    /**
     * Receives every dependency given to the JSON download and parse operations above, plus the
     * database helpers.
     */
    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResources, FileListDownloadOperation.DownloadTaskProgressListener downloadTransitionProgressListener) throws IOException
    {
        SharedResourceDownloadOperation operation = new SharedResourceDownloadOperation(sharedResources,downloadTransitionProgressListener, this._downloadManager, this._executor,this._threadUtils,this._settingsService , this._databaseUtils,this._fileUtils , this._streamFactory, this._manifestJsonReader);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(sharedResources,true);

        return operation;
    }

    /**
     * The content whose shared resources are being set is also the owner.
     */
    public SetSharedResourcesOperation createSetSharedResourcesOperation(DynamicContent dynamicContent)
    {
        SetSharedResourcesOperation operation = new SetSharedResourcesOperation(dynamicContent);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(dynamicContent,true);

        return operation;
    }

    /**
     * The only operation here that is given the device helpers. Like the other download
     * operations, it lets any IOException from construction propagate.
     */
    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection collection, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
        PinCollectionBrowsePageOperation operation = new PinCollectionBrowsePageOperation(collection, progressListener, this._downloadManager, this._executor, this._threadUtils, this._settingsService, this._deviceUtils);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection,true);

        return operation;
    }

    /**
     * The element and the prefetch flag go only to the constructor. The filtered collection is the
     * owner, set with the one-argument form.
     */
    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean prefetch)
    {
        PinCollectionOperationList operationList = new PinCollectionOperationList(collectionElement, collection, prefetch);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(collection);

        return operationList;
    }

    /**
     * The pin-state operations in this run each take only the filtered collection, plus a prefetch
     * flag for this in-progress one, and set it as owner with true.
     */
    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection filteredCollection, boolean prefetch)
    {
        SetPinInProgressOperation operationList = new SetPinInProgressOperation(filteredCollection,prefetch);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(filteredCollection,true);

        return operationList;

    }

    /**
     * Sets the pinned state with the same single-collection pattern.
     */
    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection filteredCollection)
    {
        SetPinnedOperation operationList = new SetPinnedOperation(filteredCollection);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(filteredCollection,true);

        return operationList;

    }

    /**
     * Same pattern, for the pinned-with-error state.
     */
    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection filteredCollection)
    {
        SetPinnedWithErrorOperation operationList = new SetPinnedWithErrorOperation(filteredCollection);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(filteredCollection,true);

        return operationList;

    }

    /**
     * Same pattern, for clearing the pin flags.
     */
    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection filteredCollection)
    {
        ClearPinFlagsOperation operationList = new ClearPinFlagsOperation(filteredCollection);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(filteredCollection,true);

        return operationList;

    }

    /**
     * The only operation in this factory that receives the signal factory through its constructor.
     */
    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection)
    {
        PinCollectionArticlesOperation operation = new PinCollectionArticlesOperation(collectionElement, collection,this._signalFactory);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection,true);

        return operation;
    }

    /**
     * The banners list is owned by the collection, set with the one-argument form.
     */
    public PinCollectionDynamicBannersOperationList createPinCollectionDynamicBannersOperationList(FilteredCollection collection)
    {
        PinCollectionDynamicBannersOperationList operationList = new PinCollectionDynamicBannersOperationList(collection);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(collection);

        return operationList;
    }

    /**
     * Takes only the filtered collection, which is also the owner, set with true.
     */
    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection collection)
    {
        PinCollectionPagedChunksOperation operation = new PinCollectionPagedChunksOperation(collection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    /**
     * Single unpin operation, owned by the collection with true.
     */
    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection collection)
    {
        UnpinCollectionOperation operation = new UnpinCollectionOperation(collection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection,true);

        return operation;
    }

    /**
     * The only setOwner call in this factory that passes false as the second argument. The factory
     * gives that flag no meaning of its own.
     */
    public UnpinCollectionOperationList createUnpinCollectionOperationList(FilteredCollection collection, boolean prefetch)
    {
        UnpinCollectionOperationList operationList = new UnpinCollectionOperationList(collection, prefetch);

        this._applicationGraph.inject(operationList);

        operationList.postConstruct();

        operationList.setOwner(collection, false);

        return operationList;
    }

    /**
     * The owner is the parent collection, not the collection element whose contents are
     * downloaded.
     */
    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection parentCollection)
    {
        CollectionElementsDownloadOperationBucket operations = new CollectionElementsDownloadOperationBucket(collectionElement, parentCollection);

        this._applicationGraph.inject(operations);

        operations.postConstruct();

        operations.setOwner(parentCollection);

        return operations;
    }

    /**
     * The owner is the card's content element rather than the card, and a null card fails on
     * getContentElement. The list also receives this factory.
     */
    public OperationList createPrefetchCardOperationsList(Card card)
    {
        PrefetchCardOperationList operationList = new PrefetchCardOperationList(card, this);
        this._applicationGraph.inject(operationList);
        operationList.postConstruct();
        operationList.setOwner(card.getContentElement());
        return operationList;
    }

    /**
     * Only injection runs here: neither postConstruct nor setOwner is called, so the operation
     * comes back without an owner set by this factory.
     */
    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation()
    {
        DownloadAndParseArticlesJsonOperation operation = new DownloadAndParseArticlesJsonOperation();

        this._applicationGraph.inject(operation);

        return operation;
    }

    /**
     * Receives this factory and the shared resource helpers, and is owned by the collection.
     */
    public CollectionSharedResourceUpdateCheckOperationBucket createCollectionSharedResourceUpdateCheckOperationBucket(Collection collection)
    {
        CollectionSharedResourceUpdateCheckOperationBucket operation = new CollectionSharedResourceUpdateCheckOperationBucket(collection, this,this._sharedResourceUtils);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(collection);

        return operation;
    }

    /**
     * Same arguments as the bucket above, for a single collection that is also the owner.
     */
    public CollectionSharedResourceUpdateCheckOperation createCollectionSharedResourceUpdateCheckOperation(Collection owner)
    {
        CollectionSharedResourceUpdateCheckOperation operation = new CollectionSharedResourceUpdateCheckOperation(owner, this,this._sharedResourceUtils);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(owner);

        return operation;
    }

    /**
     * Owned by the reference to the shared resource, not by the collection passed alongside it.
     */
    public SharedResourceUpdateCheckOperation createSharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> sharedResource, Collection collection)
    {
        SharedResourceUpdateCheckOperation operation = new SharedResourceUpdateCheckOperation(sharedResource, collection);

        this._applicationGraph.inject(operation);

        operation.postConstruct();

        operation.setOwner(sharedResource);

        return operation;
    }
}
