/*
 * Builds and shows the rows of a navigation drawer in a RecyclerView: an optional logo, the
 * viewable entries of a drawer collection, then sign-in and settings rows. Signal handlers are
 * registered in the constructor, in setCollectionContext and in onCreateViewHolder. They react to
 * model changes by posting _updateDrawer to the UI thread, which rebuilds _drawerItems and then
 * refreshes the selection held in the Selector that every holder reads. The list has no collection
 * rows until setCollectionContext runs, and onDestroy removes the handlers.
 * loadMoreElementsIfNecessary pages in the drawer collection one load at a time on the executor
 * until its leading chunk is complete.
 */
package com.prirerex.Android.collectionview.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prirerex.Android.R;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeDrawerDivider;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.chrome.DrawerMenuItemView;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EdgeAuthToken;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ChunkElementsAddedData;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.IChunkList;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.update.EntityUpdateCheckOperation;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> {
    private final Context _context;
    /**
     * Written in setCollectionContext and read by the auth handler, both while holding the
     * adapter's monitor, because signal handlers may run on other threads.
     */
    private CollectionElement _topLevelCollectionElement;
    private final ThreadUtils _threadUtils;
    private final Selector<CollectionElement> _selector;
    private final List<DrawerMenuItem> _drawerItems;
    private final EntitlementHelper _entitlementHelper;
    private CollectionContext _collectionContext;
    private final AuthenticationModel _authModel;
    private final SettingsService _settingsService;
    private final Executor _executor;
    private final ChromeCustomization _chromeCustomization;
    /**
     * Cleared when the logo fails to load, so updateList leaves out the branding row and its
     * divider. A logo change sets it back to true.
     */
    private boolean _showBrandImage = true;
    /**
     * The only ImageView inflated for view type 2. refreshBrandImage always loads into this field,
     * so only the most recently created branding holder gets the image.
     */
    private ImageView _brandImage;
    /**
     * Keeps at most one load-more task queued or running. compareAndSet in
     * loadMoreElementsIfNecessary claims it, and the task releases it when it ends.
     */
    private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);
    /**
     * The chunk whose elements-added signal this adapter listens to. _chunkMergedHandler replaces
     * it when that chunk is merged away, so the subscription follows the chunk that survives.
     */
    private ISignalingPagedChunk _leadingChunk = null;

    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _collectionElementChangeHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> data) {
            for (PropertyChange<CollectionElement> change : data) {
                // Only a scrollPosition change moves the highlighted row; other element properties
                // are ignored. updateSelection posts its own redraw, so this handler may run off
                // the UI thread.
                if (change.getPropertyName().equals("scrollPosition")) {
                    DrawerAdapter.this.updateSelection();
                }
            }
        }
    };
    private final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _referenceChangedHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> data) {
            for (PropertyChange<UnversionedReference<ContentElement>> change : data) {
                if (change.getPropertyName().equals("currentVersion")) {
                    // A new currentVersion of the top-level reference can change which elements
                    // are listed, so the whole drawer is rebuilt on the UI thread.
                    DrawerAdapter.this._threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);
                }
            }
        }
    };

    /**
     * The rebuild comes first so that the redraw posted by updateSelection covers the new rows.
     * Handlers post this through runOnUiThread because updateList calls notifyDataSetChanged,
     * which RecyclerView expects on the main thread.
     */
    private final Runnable _updateDrawer = new Runnable() {
        @Override
        public void run() {
            DrawerAdapter.this.updateList();
            DrawerAdapter.this.updateSelection();
        }
    };
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangeHandler =
            new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> data) {
            for (PropertyChange<Collection> change : data) {
                // A change to the collection's chunks can replace its elements, so the drawer is
                // rebuilt. Other collection properties are ignored.
                if (change.getPropertyName().equals("chunks")) {
                    DrawerAdapter.this._threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);
                }
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authChangeHandler =
            new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change : data) {
                if ("hasAuthentication".equals(change.getPropertyName())) {
                    DrawerAdapter.this._threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);
                } else if ("isSignedIn".equals(change.getPropertyName())){
                    DrawerAdapter.this._threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);

                    // When the sign-in state changes, re-check the visibility of the top
                    // level collection if it allows automatic visibility updates.
                    CollectionElement topLevelCollectionElement;
                    // The field is copied under the lock so that the null check and the use below
                    // see the same element, even if setCollectionContext swaps it.
                    synchronized (DrawerAdapter.this) {
                        topLevelCollectionElement = DrawerAdapter.this._topLevelCollectionElement;
                    }
                    if (topLevelCollectionElement != null &&
                        topLevelCollectionElement.getUnversionedReference().shouldTryAutoVisibilityUpdate()) {
                        // This blocks until the visibility check finishes, on whatever thread is
                        // delivering the auth signal.
                        updateCollectionVisibility();
                    }
                }
            }
        }
    };

    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler =
            new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            // The payload is not inspected; any elements added to the leading chunk cause a full
            // rebuild.
            DrawerAdapter.this._threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);
        }
    };

    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler =
            new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> change) {
            // The old and new values of the chunk-list property are cast to ISignalingPagedChunk;
            // a value of another type throws ClassCastException here.
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)change.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk)change.getNewValue();
            synchronized (DrawerAdapter.this) {
                // Merges that do not involve the watched chunk are ignored. Otherwise the handler
                // is moved from the old chunk to the new one under the lock, so a merge is never
                // followed twice.
                if (DrawerAdapter.this._leadingChunk == oldChunk) {
                    DrawerAdapter.this._leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
                    DrawerAdapter.this._leadingChunk = newChunk;
                    DrawerAdapter.this._leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                }
            }
        }
    };

    /**
     * Added in onCreateViewHolder when a branding row is created. It is removed in onDestroy only
     * when a collection context was set.
     */
    private Signal.Handler<List<PropertyChange<Publication>>> _publicationChangeHandler = new Signal.Handler<List<PropertyChange<Publication>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Publication>> data) {
            for (PropertyChange<Publication> change : data) {
                if (change.getPropertyName().equals("logo")) {
                    // A logo change re-enables the brand row, which a failed load may have hidden,
                    // rebuilds the list and reloads the image.
                    DrawerAdapter.this._showBrandImage = true;
                    DrawerAdapter.this._threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);
                    DrawerAdapter.this.refreshBrandImage();
                }
            }
        }
    };

    /**
     * Subscribes to auth changes at once and builds an initial list. With no collection context
     * yet, that list is just a divider, an optional sign-in row and settings.
     */
    public DrawerAdapter(Context context, ThreadUtils threadUtils, SignalFactory signalFactory,
                         AuthenticationModel authenticationModel, SettingsService settingsService,
                         Executor executor, ChromeCustomization chromeCustomization, EntitlementHelper entitlementHelper) {
        _context = context;
        _topLevelCollectionElement = null;
        _threadUtils = threadUtils;
        _selector = new Selector<>(signalFactory);
        _drawerItems = new ArrayList<>();
        _collectionContext = null;
        _authModel = authenticationModel;
        _authModel.getChangedSignal().add(_authChangeHandler);
        _settingsService = settingsService;
        _executor = executor;
        _chromeCustomization = chromeCustomization;
        _entitlementHelper = entitlementHelper;
        _updateDrawer.run();
    }

    /**
     * Precondition: the context's drawer collection element and leading chunk must be non-null,
     * since both are dereferenced here. Handlers are added for the element, its reference, the
     * drawer collection, the chunk-merge signal and the leading chunk. The list is then rebuilt,
     * and paging starts if the leading chunk is not complete.
     */
    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
        synchronized (this) {
            _topLevelCollectionElement = collectionContext.getDrawerCollectionElement();
            _topLevelCollectionElement.getChangedSignal().add(_collectionElementChangeHandler);
            _topLevelCollectionElement.getUnversionedReference().getChangedSignal().add(_referenceChangedHandler);
        }
        _collectionContext.getDrawerCollection().getChangedSignal().add(_collectionChangeHandler);
        _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
        // The chunk captured here is the one _chunkMergedHandler may later swap and onDestroy
        // unsubscribes.
        _leadingChunk = _collectionContext.getDrawerCollection().getLeadingChunk();
        _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);
        _updateDrawer.run();
        loadMoreElementsIfNecessary();
    }

    /**
     * The collection-related handlers are removed only if setCollectionContext has run. The auth
     * handler added in the constructor is always removed.
     */
    public void onDestroy() {
        if (_collectionContext != null) {
            synchronized (this) {
                if (_topLevelCollectionElement != null) {
                    _topLevelCollectionElement.getChangedSignal().remove(_collectionElementChangeHandler);
                    _topLevelCollectionElement.getUnversionedReference().getChangedSignal().remove(_referenceChangedHandler);
                }
            }
            _collectionContext.getDrawerCollection().getChangedSignal().remove(_collectionChangeHandler);
            _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
            _leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            _collectionContext.getPublication().getCurrent().getChangedSignal().remove(_publicationChangeHandler);
        }
        _authModel.getChangedSignal().remove(_authChangeHandler);
    }

    /**
     * Synchronized so rebuilds from different threads do not interleave. The order is: logo and
     * divider, listed elements, divider, optional sign-in, settings. A shell drawer collection
     * gets only the trailing section.
     */
    private synchronized void updateList() {
        _drawerItems.clear();
        if (_collectionContext != null && !_collectionContext.getDrawerCollection().isShell()) {
            Collection collection = _collectionContext.getDrawerCollection();

            // The leading chunk can be null, for example before anything is loaded; then no
            // element rows are added, but the logo row still can be.
            ISignalingPagedChunk elements = collection.getLeadingChunk();

            // Add branding image item to drawer if a logo is available for the publication
            Publication publication = _collectionContext.getPublication().getCurrent();
            // The logo row needs a non-null, non-empty href and no earlier load failure. An href
            // of "" adds neither the logo nor its divider, so element rows start at position 0.
            if (_showBrandImage && publication.getLogoHref() != null && !(publication.getLogoHref().isEmpty())) {
                _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.BRANDING_IMAGE, publication.getLogoHref()));
                _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
            }

            if (elements != null) {
                // The viewable elements are copied into a new list first, so the loop walks a
                // snapshot rather than the chunk's own collection.
                ArrayList<CollectionElement> viewableElements =
                        new ArrayList<CollectionElement>(elements.getViewableElements());
                for (CollectionElement element: viewableElements) {
                    ContentElement<?> contentElement = element.getContentElement();
                    // Articles flagged hideFromBrowsePage are skipped and collections are always
                    // listed. Content of any other type gets no row.
                    if (contentElement instanceof Article) {
                        if (((Article)contentElement).hideFromBrowsePage() != true) {
                            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                        }
                    } else if (contentElement instanceof Collection) {
                        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                    }
                }
            }
        }
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
        // Example: with a logo, three listed elements and authentication shown, the rows are
        // BRANDING_IMAGE, DIVIDER, three COLLECTION_ELEMENT, DIVIDER, SIGN_IN, SETTINGS, eight in
        // all.
        if (_authModel.hasAuthentication() && !_chromeCustomization.shouldHideAuthenticationFromDrawer()) {
            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _authModel));
        }
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));
        this.notifyDataSetChanged();
    }

    /**
     * Starts the reference's visibility check and blocks the calling thread until it completes.
     * Every exception, including one from a null element, is logged under the network category and
     * swallowed.
     */
    private void updateCollectionVisibility() {
        try {
            CollectionElement topLevelCollectionElement;
            synchronized (this) {
                topLevelCollectionElement = _topLevelCollectionElement;
            }
            EntityUpdateCheckOperation op = topLevelCollectionElement.getUnversionedReference().checkForVisibility();
            op.waitForCompletion();
        }
        catch (Exception e) {
            DpsLog.e(DpsLogCategory.NETWORK, e, "Failed to check for visibility");
        }
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The drawer's root view is registered for menu styling each time a holder is created, not
        // once.
        ChromeView cv = (ChromeView) parent.getRootView().findViewById(R.id.drawer);
        _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, cv);
        DrawerItemHolder holder = null;
        // View types as returned by getItemViewType: 0 = menu item, 1 = divider, 2 = branding image
        if (viewType == 0) {

            DrawerMenuItemView view = (DrawerMenuItemView)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_menu_item, parent, false);
            _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, view);

            // The adapter's context must be a CollectionActivity, or this cast throws.
            holder = new DrawerItemHolder(view, _selector, (CollectionActivity) _context);

        } else if (viewType == 1) {

            ChromeDrawerDivider view = (ChromeDrawerDivider)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_divider, parent, false);
            _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, view);
            holder = new DrawerItemHolder(view, _selector, (CollectionActivity) _context);

        } else if (viewType == 2) {

            // The view is kept in _brandImage so that later logo reloads target it, and the first
            // load starts as soon as the view exists.
            _brandImage = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_image, parent, false);
            refreshBrandImage();

            // The adapter subscribes to publication changes only once a branding row exists, so a
            // logo change reloads into this view.
            _collectionContext.getPublication().getCurrent().getChangedSignal().add(_publicationChangeHandler);

            holder = new DrawerItemHolder(_brandImage, _selector, (CollectionActivity) _context);
        }
        // getItemViewType returns only 0, 1 or 2, so every type it produces gets a non-null holder
        // here.
        return holder;
    }

    /**
     * Works in two stages. The delivery URL and edge auth token are resolved on the executor, then
     * the Glide request starts on the UI thread into _brandImage. It needs _collectionContext to
     * be set and _brandImage to be inflated.
     */
    private void refreshBrandImage() {
        _executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        Publication publication = _collectionContext.getPublication().getCurrent();
                        final String url = _settingsService.createDeliveryUrlOnUiThread(
                                publication.getLogoHref());

                        EdgeAuthToken edgeAuthToken = _entitlementHelper.fetchGlideThumbnailEdgeAuthToken(publication);

                        LazyHeaders.Builder builder = new LazyHeaders.Builder();
                        if (edgeAuthToken != null) {
                            // Send the edge auth token with the request when one is available
                            builder.addHeader("x-dps-edgeauth-token", edgeAuthToken.token);
                        }

                        // Without a token the headers are empty, but the request is still made.
                        final Headers headers = builder.build();

                        _threadUtils.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = (Activity) _context;
                                        // Loads start only while the activity is alive; after it
                                        // is destroyed, the resolved URL is dropped.
                                        if (!activity.isDestroyed()) {
                                            Glide.with(activity).load(new GlideUrl(url, headers)).crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                                                        @Override
                                                        public boolean onException(Exception e, GlideUrl model,
                                                                                   Target<GlideDrawable> target,
                                                                                   boolean isFirstResource) {
                                                            // On failure the branding row and its divider are
                                                            // removed by clearing the flag and rebuilding.
                                                            // Returning false lets Glide finish its own failure
                                                            // handling for the target.
                                                            _showBrandImage = false;
                                                            updateList();
                                                            notifyDataSetChanged();
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(GlideDrawable resource,
                                                                                       GlideUrl model,
                                                                                       Target<GlideDrawable> target,
                                                                                       boolean isFromMemoryCache,
                                                                                       boolean isFirstResource) {
                                                            // Returning false lets Glide put the image into the
                                                            // view as usual.
                                                            return false;
                                                        }
                                                    }).into(_brandImage);
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    @Override
    public void onBindViewHolder(DrawerItemHolder holder, int pos) {
        // Each bind replaces the holder's label, click handling and highlight for the row at this
        // position.
        holder.bindMenuItem(_drawerItems.get(pos));
    }

    @Override
    public int getItemCount() {
        return _drawerItems.size();
    }

    /**
     * The selection is the context's element in focus, stored in the shared Selector that holders
     * check when bound. The redraw is posted to the UI thread because this also runs from signal
     * handlers. Shell collections keep their previous selection.
     */
    private void updateSelection() {
        if (_collectionContext != null &&
            !_collectionContext.getDrawerCollection().isShell()) {
            CollectionElement focusedElement = _collectionContext.getCollectionElementInFocus();
            _selector.setSelection(focusedElement);
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DrawerAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Scans the rows linearly for the first COLLECTION_ELEMENT whose payload equals the selection,
     * and returns -1 if nothing is selected or it is not listed. Positions count the logo and
     * divider rows, so with a logo the first element row is at index 2.
     */
    public int getSelectedIndex() {
        CollectionElement selection = _selector.getSelection();
        if (selection != null) {
            int i = 0;
            for (DrawerMenuItem item: _drawerItems) {
                if (item.type.equals(DrawerMenuItem.ItemType.COLLECTION_ELEMENT) &&
                    item.extra.equals(selection)) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position){
        // This mapping must match the branches in onCreateViewHolder. Sign-in, settings and every
        // other type share the menu-item layout, type 0.
        DrawerMenuItem item = _drawerItems.get(position);
        int i;
        switch (item.type) {
            case DIVIDER:
                i = 1;
                break;
            case BRANDING_IMAGE:
                i = 2;
                break;
            default:
                i = 0;
                break;
        }
        return i;
    }

    /**
     * Only tries to page in more elements. Rebuilding is left to the signal handlers.
     */
    public void updateIfNeeded() {
        loadMoreElementsIfNecessary();
    }

    private void loadMoreElementsIfNecessary() {
        if (_collectionContext != null) {
            final Collection drawerCollection = _collectionContext.getDrawerCollection();
            final ISignalingPagedChunk elements = drawerCollection.getLeadingChunk();
            // The flag is claimed only after the null and completeness checks pass, so it is set
            // only when a task is actually queued.
            if (elements != null && !elements.isComplete() &&
                _isLoadMoreRequested.compareAndSet(false, true)) {

                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null operation means no load started, and the else branch releases the
                        // flag.
                        CollectionLoadMoreElementsOperation op = drawerCollection.loadMoreElements(
                                elements,
                                ISignalingPagedChunk.LoadMoreOption.NEXT);
                        if (op != null) {
                            try {
                                op.waitForCompletion();
                            }
                            catch (OperationException e) {
                                DpsLog.w(DpsLogCategory.DRAWER, e, "Load more operation exception.");
                            }
                            catch (InterruptedException e) {
                                DpsLog.w(DpsLogCategory.DRAWER, e, "Load more operation interrupted.");
                                // The return still runs the finally block, so the flag is released
                                // even when interrupted.
                                return;
                            }
                            finally {
                                // Released before the recursive call so that its compareAndSet can
                                // succeed.
                                _isLoadMoreRequested.set(false);
                                // After a completed page, the method checks again and queues a new
                                // task, so three missing pages take three chained tasks. Paging
                                // stops once the chunk is complete or a load does not reach
                                // COMPLETED.
                                if (op.getState() == OperationState.COMPLETED) {
                                    DrawerAdapter.this.loadMoreElementsIfNecessary();
                                }
                            }
                        } else {
                            _isLoadMoreRequested.set(false);
                        }
                    }
                });
            }
        }
    }
}
