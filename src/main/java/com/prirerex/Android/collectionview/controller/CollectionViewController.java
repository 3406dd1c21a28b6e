package com.prirerex.Android.collectionview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Strings;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.view.CollectionView;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.operation.download.ApplicationDownloadManager;
import com.prirerex.Android.placeholder.peekaboo.PeekabooManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;
import com.prirerex.Android.webview.DpsCordovaWebViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Fills one CollectionFragment. In the background it resolves the fragment's LoadAt (from the
 * fragment's arguments or saved state, else from the activity's intent: search, sideloading, a
 * stored "load_at", the top-level content), loads the publication and collection when they are
 * still shells, and finds the targets of a navto. A top-level collection that opens to its browse
 * page is shown, at the start, as that one page (held by a local collection, as search results
 * are); the drawer and home navigation show its elements as pages. On the UI thread it then builds the
 * CollectionContext, hands it to the fragment and the activity, and keeps entity view controllers
 * for the viewable elements around the focused one (up to {@link #WINDOW} on each side) as pages
 * of the CollectionView. Each change of focus moves that window and runs a lifecycle pass that
 * reserves memory through the MemoryManager and tells each controller its window location and
 * lifecycle state.
 */
public class CollectionViewController {

    /**
     * Entities kept on each side of the focused one; their window locations are NEAR then FAR.
     */
    private static final int WINDOW = 2;

    /**
     * Package-private because CollectionViewController$$InjectAdapter assigns them directly.
     */
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject PeekabooManager _peekabooManager;
    @Inject NetworkUtils _networkUtils;
    @Inject EntitlementService _entitlementService;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ApplicationDownloadManager _applicationDownloadManager;
    @Inject AuthenticationModel _authenticationModel;
    @Inject DpsCordovaWebViewFactory _webViewFactory;
    @Inject PinManager _pinManager;
    @Inject OperationManager _operationManager;
    @Inject OperationFactory _operationFactory;

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final CollectionView _collectionView;
    private LoadAt _loadAt;
    private CollectionContext _collectionContext = null;
    private Bundle _controllerStates = null;
    private volatile boolean _isDestroyed = false;
    private boolean _isFragmentAdded = true;
    private int _focusIndex = -1;
    /**
     * Controllers by the element they show, in creation order.
     */
    private final Map<CollectionElement, AbstractEntityViewController> _controllers =
            new LinkedHashMap<CollectionElement, AbstractEntityViewController>();
    /**
     * Each controller's distance from the focused element, as last told to it.
     */
    private final Map<AbstractEntityViewController, Integer> _distances =
            new HashMap<AbstractEntityViewController, Integer>();

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
                                    CollectionFragment fragment, CollectionView collectionView, LoadAt loadAt) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = activity;
        _hudViewController = hudViewController;
        _fragment = fragment;
        _collectionView = collectionView;
        _loadAt = loadAt;
        _collectionView.setListener(_collectionViewListener);
    }

    /**
     * Starts resolving the LoadAt in the background; the context is built on the UI thread when
     * it is done.
     */
    public void load(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _controllerStates = savedInstanceState.getBundle("controller_states");
        }
        final Intent intent = _activity.getIntent();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                resolve(intent);
            }
        });
    }

    public void setFragmentAdded(boolean isAdded) {
        _isFragmentAdded = isAdded;
        for (AbstractEntityViewController controller : new ArrayList<AbstractEntityViewController>(_controllers.values())) {
            controller.setFragmentAdded(isAdded);
        }
    }

    /**
     * Saves the resolved LoadAt, so a re-created fragment shows the same collection, and the state
     * of each controller by the name of its content.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (_loadAt != null) {
            outState.putSerializable("load_at", _loadAt);
        }
        final Bundle states = new Bundle();
        for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : _controllers.entrySet()) {
            final Bundle state = entry.getValue().onSaveInstanceState();
            final String name = entry.getKey().getContentElement().getName();
            if (state != null && name != null) {
                states.putBundle(name, state);
            }
        }
        outState.putBundle("controller_states", states);
    }

    /**
     * Unloads every controller and releases the context.
     */
    public void onDestroy() {
        _isDestroyed = true;
        _memoryManager.getInvalidateReservedMemorySignal().remove(_memoryChangedHandler);
        _memoryManager.getOutOfMemorySignal().remove(_memoryChangedHandler);
        for (AbstractEntityViewController controller : new ArrayList<AbstractEntityViewController>(_controllers.values())) {
            unload(controller);
        }
        _controllers.clear();
        _distances.clear();
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
            _collectionContext.onDestroy();
            _collectionContext = null;
        }
    }

    // RESOLVING THE LOADAT (background) ////////////////////////////////////////////////////////

    private void resolve(final Intent intent) {
        try {
            if (_loadAt == null) {
                _loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            }
            final LoadAt loadAt = _loadAt;
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "CollectionViewController(%x) resolving %s", hashCode(), loadAt);

            UnversionedReference<Publication> publicationRef = _collectionViewUtils.getPublicationFromLoadAt(loadAt);
            if (publicationRef == null) {
                publicationRef = MainApplication.getPublication();
            }
            if (loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT || loadAt.getType() == LoadAt.Type.LOAD_VIA_SEARCH) {
                // The first start only knows the publication's name; its top-level content and
                // search link come with the first refresh.
                final Publication publication = publicationRef.getCurrent();
                if (publication.isShell() || publication.getTopLevelContent() == null) {
                    waitFor(publication.refresh());
                }
            }

            CollectionElement element = _collectionViewUtils.getCollectionElementFromLoadAt(loadAt);
            if (element == null || !(element.getContentElement() instanceof Collection)) {
                DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, "Nothing to show for %s", loadAt);
                return;
            }
            if (!ensureLoaded(element)) {
                return;
            }

            // A top-level load is its own drawer collection; every other load names the drawer's
            // element in the LoadAt, else the publication's top-level content is used.
            CollectionElement drawerElement;
            if (loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
                drawerElement = element;
            } else {
                drawerElement = _collectionViewUtils.getTopLevelCollectionElementFromLoadAt(loadAt);
                if (drawerElement == null) {
                    final CollectionElement topLevelContent = publicationRef.getCurrent().getTopLevelContent();
                    drawerElement = topLevelContent != null ? topLevelContent : element;
                }
            }
            if (drawerElement != element && drawerElement.getContentElement() instanceof Collection
                    && !ensureLoaded(drawerElement)) {
                return;
            }

            element = resolveTargets(loadAt, element);
            if (element == null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotFound();
                    }
                });
                return;
            }

            // A top-level collection that opens to its browse page shows that page at the start,
            // unless one of its pages was asked for: the drawer and home navigation store that
            // page as the element's position and load the top level from their context.
            if (loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT && loadAt.getPublicationId() == null
                    && ((Collection) element.getContentElement()).getOpenTo() == Collection.OpenTo.BROWSE_PAGE) {
                element = createBrowsePageHolder(element);
            }

            final boolean directOpenTo = loadAt.getType() != LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT
                    && loadAt.getType() != LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT
                    && loadAt.getType() != LoadAt.Type.LOAD_VIA_SEARCH;
            final CollectionElement collectionElement = element;
            final CollectionElement drawerCollectionElement = drawerElement;
            final UnversionedReference<Publication> publication = publicationRef;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createContext(collectionElement, publication, drawerCollectionElement, directOpenTo, intent);
                }
            });
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to resolve %s", _loadAt);
        }
    }

    /**
     * Refreshes the element's collection while it is still a shell or has no elements yet, and
     * waits for it; a collection whose reference must update (a sign-out flags those with restricted
     * entries) is checked for its update instead. Either may put a new version of the collection in
     * the element, so it is read again afterwards. Local placeholder collections (sideloaded) are
     * never refreshed. Returns whether the collection has a leading chunk to show.
     */
    private boolean ensureLoaded(CollectionElement element) {
        final Collection collection = (Collection) element.getContentElement();
        final ISignalingPagedChunk chunk = collection.getLeadingChunk();
        final UnversionedReference<?> reference = element.isVersioned() ? null : element.getUnversionedReference();
        try {
            if (!collection.isSideloaded() && (collection.isShell() || chunk == null || chunk.isEmpty())) {
                waitFor(collection.refresh());
            } else if (reference != null && reference.shouldForceAutoUpdate()) {
                waitFor(reference.checkForUpdate());
            }
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to load collection %s", collection.getName());
        }
        final Collection loaded = (Collection) element.getContentElement();
        if (loaded.getLeadingChunk() == null) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, "Collection %s has no elements to show", loaded.getName());
            return false;
        }
        return true;
    }

    /**
     * A local collection holding only the given element, so the element's own page (its browse
     * page) is what the fragment shows.
     */
    private CollectionElement createBrowsePageHolder(CollectionElement element) {
        final CollectionDescriptor descriptor = new CollectionDescriptor();
        descriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
        descriptor.entityId = UUID.randomUUID().toString();
        descriptor.selfHref = descriptor.entityId;
        descriptor.name = descriptor.entityId;
        descriptor.isSideloaded = true;
        final Collection holder = _entityFactory.getOrCreateFilteredCollection(descriptor);
        final ArrayList<CollectionElement> elements = new ArrayList<CollectionElement>();
        elements.add(element);
        holder.setSideloadedCollectionElements(elements);
        return _entityFactory.createCollectionElementForSideloading(null, holder, 0, 0);
    }

    private void waitFor(Operation<?> operation) throws Exception {
        if (operation != null) {
            operation.waitForCompletion();
        }
    }

    /**
     * For the navto loads (find element, local cache, get entity), finds the parent target in the
     * collection of the given element and the child target in the parent, loading the elements
     * around them when they are not loaded yet. The element whose collection is shown is returned,
     * with its scroll position set to the target to focus, or null when a target is not found.
     */
    private CollectionElement resolveTargets(LoadAt loadAt, CollectionElement element) {
        final LoadAt.Type type = loadAt.getType();
        if (type != LoadAt.Type.LOAD_VIA_FIND_ELEMENT && type != LoadAt.Type.LOAD_VIA_LOCAL_CACHE
                && type != LoadAt.Type.LOAD_VIA_GET_ENTITY) {
            return element;
        }
        final LoadAt.CollectionTarget parentTarget = loadAt.getParentTarget();
        final LoadAt.Target childTarget = loadAt.getChildTarget();
        CollectionElement shown = element;
        CollectionElement focus = null;
        if (parentTarget != null) {
            final CollectionElement parentElement = findTarget(element, type, parentTarget);
            if (parentElement != null && childTarget != null) {
                shown = parentElement;
                if (ensureLoaded(parentElement)) {
                    focus = findTarget(parentElement, type, childTarget);
                }
            } else {
                focus = parentElement;
            }
        } else if (childTarget != null) {
            focus = findTarget(element, type, childTarget);
        }
        if (focus == null) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Targets of %s not found", loadAt);
            return null;
        }
        shown.setScrollPosition(new CollectionScrollPosition(focus.getContentElement().getName()),
                new NavigationController.ScrollDescriptor(this, false), false);
        return shown;
    }

    /**
     * As NavigationController chooses for the source collection, a collection with a findElement
     * link is asked through it for a target it has not loaded; others look in the local cache. A
     * get-entity load asks the server whatever the links.
     */
    private CollectionElement findTarget(CollectionElement element, LoadAt.Type type, LoadAt.Target target) {
        final Collection collection = (Collection) element.getContentElement();
        CollectionElement found = findLoadedTarget(collection, target);
        if (found == null) {
            final LoadAt.Type lookup = type == LoadAt.Type.LOAD_VIA_GET_ENTITY ? type
                    : Strings.isNullOrEmpty(collection.getFindElementHref()) ? LoadAt.Type.LOAD_VIA_LOCAL_CACHE : LoadAt.Type.LOAD_VIA_FIND_ELEMENT;
            try {
                waitFor(collection.loadAtAsync(collection, new LoadAtTarget(lookup, target)));
            } catch (Exception e) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, e, "Could not load %s", target);
            }
            found = findLoadedTarget(collection, target);
        }
        return found;
    }

    private static CollectionElement findLoadedTarget(Collection collection, LoadAt.Target target) {
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement candidate : new ArrayList<CollectionElement>(chunk.getViewableElements())) {
                final ContentElement<?> content = candidate.getContentElement();
                final boolean typeMatches = target.type == LoadAt.TargetType.VIEW ? content instanceof Collection : !(content instanceof Collection);
                if (typeMatches && target.name != null && target.name.equals(content.getName())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    // THE CONTEXT AND THE CONTROLLERS (UI thread) ///////////////////////////////////////////

    /**
     * A link whose target is not found says so and leaves the user where they were: the fragment
     * opened for it is taken off the back stack.
     */
    private void showNotFound() {
        if (_isDestroyed || _activity.isFinishing()) {
            return;
        }
        DpsLog.toast(DpsLogCategory.VIEW_CONTROLLER, null, MainApplication.getResourceString(R.string.content_not_found));
        if (_activity.getFocusCollectionFragment() == _fragment && _activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            _activity.onBackPressed();
        }
    }

    private void createContext(CollectionElement element, UnversionedReference<Publication> publication,
                               CollectionElement drawerElement, boolean directOpenTo, Intent intent) {
        if (_isDestroyed || _activity.isFinishing()) {
            return;
        }
        _collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, element,
                publication, drawerElement, _fragment, _applicationDownloadManager, directOpenTo);
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
        _memoryManager.getInvalidateReservedMemorySignal().add(_memoryChangedHandler);
        _memoryManager.getOutOfMemorySignal().add(_memoryChangedHandler);

        final Collection collection = _collectionContext.getCollection();
        _collectionView.setHorizontalScrollingEnabled(!element.isTopLevelCollection() || collection.isHorizontalNavigationEnabled());

        _fragment.setCollectionContext(_collectionContext);
        updateControllers(false);

        // The activity's drawer and pending navto follow the fragment on top.
        if (_activity.getFocusCollectionFragment() == _fragment) {
            _activity.setCollectionContext(_collectionContext);
            handleViewIntent(intent);
        }
    }

    /**
     * A navto:// or goto:// link that opened the activity (ACTION_VIEW) is followed once, by the
     * first context made for it.
     */
    private void handleViewIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        final Uri uri = intent.getData();
        intent.setData(null);
        if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _collectionContext.getNavigationController().handleNavToUri(uri);
        } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _collectionContext.getNavigationController().handleGoToUri(uri);
        }
    }

    /**
     * Keeps controllers for the viewable elements within WINDOW of the focus, creating the missing
     * ones and unloading those that left, places them as pages and runs a lifecycle pass.
     */
    private void updateControllers(boolean animate) {
        if (_collectionContext == null || _isDestroyed) {
            return;
        }
        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        final List<CollectionElement> elements = position.getViewableElements() != null
                ? new ArrayList<CollectionElement>(position.getViewableElements()) : new ArrayList<CollectionElement>();
        final int focus = Math.max(0, Math.min(position.getFocusIndex(), elements.size() - 1));
        final boolean focusChanged = focus != _focusIndex;
        _focusIndex = focus;
        _collectionView.setPageCount(elements.size());

        final Map<CollectionElement, Integer> wanted = new LinkedHashMap<CollectionElement, Integer>();
        for (int i = Math.max(0, focus - WINDOW); i <= Math.min(elements.size() - 1, focus + WINDOW); i++) {
            wanted.put(elements.get(i), i);
        }
        for (CollectionElement element : new ArrayList<CollectionElement>(_controllers.keySet())) {
            if (!wanted.containsKey(element)) {
                unload(_controllers.remove(element));
            }
        }

        final Dimension pageSize = getPageSize();
        for (Map.Entry<CollectionElement, Integer> entry : wanted.entrySet()) {
            final int index = entry.getValue();
            final int distance = index - focus;
            AbstractEntityViewController controller = _controllers.get(entry.getKey());
            if (controller == null) {
                try {
                    controller = _controllerFactory.createEntityViewController(_collectionContext, entry.getKey(),
                            distance, index, distance == 0, false);
                } catch (IllegalArgumentException e) {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No page for %s: %s", entry.getKey(), e.getMessage());
                    continue;
                }
                _controllers.put(entry.getKey(), controller);
                _collectionView.addView(controller.getView());
                controller.setFragmentAdded(_isFragmentAdded);
                restoreState(controller);
            }
            controller.setMaxDimensions(pageSize, index);
            final Integer previous = _distances.put(controller, distance);
            if (previous == null || previous != distance) {
                controller.setDistanceFromFocusCollectionElement(distance, distance == 0);
                controller.updateFlattenedArticlePosition(distance);
                if (distance != 0) {
                    controller.setArticleScaleToDefault();
                }
            }
        }

        if (focusChanged) {
            _mediaManager.onFocusEntityChanged();
        }
        // A swipe has already settled on the focused page; anything else moves the pager there.
        if (_collectionView.getCurrentPage() != focus) {
            _collectionView.scrollToPage(focus, animate);
        }
        updateLifecycle();
        loadMoreIfNeeded(position, elements.size(), focus);
    }

    private void restoreState(AbstractEntityViewController controller) {
        final String name = controller.getCollectionElement().getContentElement().getName();
        if (_controllerStates != null && name != null && _controllerStates.containsKey(name)) {
            controller.onRestoreInstanceState(_controllerStates.getBundle(name));
            _controllerStates.remove(name);
        }
    }

    private void unload(AbstractEntityViewController controller) {
        if (controller == null) {
            return;
        }
        _distances.remove(controller);
        _collectionView.removeView(controller.getView());
        controller.unloadController();
    }

    /**
     * Asks the collection for its next page of elements when the focus comes near the end of the
     * loaded ones.
     */
    private void loadMoreIfNeeded(CollectionScrollPosition position, int count, int focus) {
        final ISignalingPagedChunk chunk = position.getChunk();
        if (chunk != null && !chunk.isComplete() && focus + WINDOW >= count - 1) {
            final Collection collection = _collectionContext.getCollection();
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
                }
            });
        }
    }

    private Dimension getPageSize() {
        if (_collectionView.getWidth() > 0 && _collectionView.getHeight() > 0) {
            return new Dimension(_collectionView.getWidth(), _collectionView.getHeight());
        }
        return _activity.getWindow() != null && _activity.getWindow().getDecorView().getWidth() > 0
                ? new Dimension(_activity.getWindow().getDecorView().getWidth(), _activity.getWindow().getDecorView().getHeight())
                : new Dimension(_activity.getResources().getDisplayMetrics().widthPixels,
                        _activity.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * One lifecycle pass: from the focus outward, each controller gets the window location of its
     * distance (IN_VIEW, NEAR_RIGHT/LEFT, FAR_RIGHT/LEFT) and adds its memory estimate for the
     * state of that location. Once the memory runs out, the controllers farther out stay OUTSIDE.
     * The states are handed out after the pass.
     */
    private void updateLifecycle() {
        if (_collectionContext == null || _isDestroyed || _controllers.isEmpty()) {
            return;
        }
        if (_memoryManager.isMemoryPassActive()) {
            _threadUtils.postOnUiThread(_updateLifecycleRunnable, 0, true);
            return;
        }

        final List<AbstractEntityViewController> ordered = new ArrayList<AbstractEntityViewController>(_controllers.values());
        final Map<AbstractEntityViewController, Integer> distances = new HashMap<AbstractEntityViewController, Integer>(_distances);
        Collections.sort(ordered, new Comparator<AbstractEntityViewController>() {
            @Override
            public int compare(AbstractEntityViewController a, AbstractEntityViewController b) {
                final int da = distances.get(a);
                final int db = distances.get(b);
                if (Math.abs(da) != Math.abs(db)) {
                    return Math.abs(da) - Math.abs(db);
                }
                return db - da;
            }
        });

        final Map<AbstractEntityViewController, IContentLifecycle.LifecycleState> states =
                new LinkedHashMap<AbstractEntityViewController, IContentLifecycle.LifecycleState>();
        // Low memory stops the prefetching; the content in view still loads.
        boolean fits = !_memoryManager.isLowMemory();
        _memoryManager.startMemoryPass();
        try {
            for (AbstractEntityViewController controller : ordered) {
                controller.onLifecycleUpdateStarting();
            }
            for (AbstractEntityViewController controller : ordered) {
                final WindowLocation location = getWindowLocation(distances.get(controller));
                final WindowSize windowSize = controller.getWindowSize();
                windowSize.setLocationsToDisabled();
                controller.updateWindowSize(windowSize);

                IContentLifecycle.LifecycleState state = location.isEnabled()
                        ? location.getLifecycleState() : IContentLifecycle.LifecycleState.OUTSIDE;
                if (state != IContentLifecycle.LifecycleState.OUTSIDE) {
                    if (fits || state == IContentLifecycle.LifecycleState.IN_VIEW) {
                        boolean added;
                        try {
                            added = controller.addMemoryEstimate(location);
                        } catch (IllegalStateException e) {
                            // The memory manager refuses more content once the content in view
                            // did not fit.
                            added = false;
                        }
                        if (!added) {
                            fits = false;
                            if (state != IContentLifecycle.LifecycleState.IN_VIEW) {
                                state = IContentLifecycle.LifecycleState.OUTSIDE;
                            }
                        }
                    } else {
                        state = IContentLifecycle.LifecycleState.OUTSIDE;
                    }
                }
                DpsLog.v(DpsLogCategory.MEMORY, "%s at %s: %s (vertical slice %b)",
                        controller.getClass().getSimpleName(), location, state,
                        windowSize.isLocationConsumed(WindowLocation.NEAR_DOWN));
                states.put(controller, state);
            }
        } finally {
            _memoryManager.endMemoryPass();
        }

        for (Map.Entry<AbstractEntityViewController, IContentLifecycle.LifecycleState> entry : states.entrySet()) {
            entry.getKey().setContentLifecycle(getWindowLocation(distances.get(entry.getKey())), entry.getValue());
        }
    }

    private static WindowLocation getWindowLocation(int distance) {
        switch (distance) {
            case 0:
                return WindowLocation.IN_VIEW;
            case 1:
                return WindowLocation.NEAR_RIGHT;
            case -1:
                return WindowLocation.NEAR_LEFT;
            default:
                return distance > 0 ? WindowLocation.FAR_RIGHT : WindowLocation.FAR_LEFT;
        }
    }

    private final Runnable _updateLifecycleRunnable = new Runnable() {
        @Override
        public void run() {
            updateLifecycle();
        }
    };

    /**
     * Reserved memory was invalidated, memory ran out or runs low: the lifecycle is worked out
     * again.
     */
    private final Signal.Handler<Void> _memoryChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _threadUtils.postOnUiThread(_updateLifecycleRunnable, 0, true);
        }
    };

    /**
     * The focus moved (navigation, back stack, swipe) or the viewable elements changed.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change) {
            final Object origin = change.getOrigin();
            final boolean animate = origin instanceof NavigationController.ScrollDescriptor
                    && ((NavigationController.ScrollDescriptor) origin).animate;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateControllers(animate);
                }
            });
        }
    };

    private final CollectionView.Listener _collectionViewListener = new CollectionView.Listener() {
        @Override
        public void onPageSelected(int index) {
            if (_collectionContext == null) {
                return;
            }
            final CollectionElement element = _collectionContext.getScrollPositionManager().getScrollPosition()
                    .getElementAtViewableIndex(index);
            if (element != null) {
                // A swipe already shows the page, so it is not animated again.
                _collectionContext.getScrollPositionManager().setScrollPosition(element,
                        new NavigationController.ScrollDescriptor(CollectionViewController.this, false), true);
            }
        }

        @Override
        public void onPagesVisible(int first, int last) {
            for (AbstractEntityViewController controller : new ArrayList<AbstractEntityViewController>(_controllers.values())) {
                final int index = controller.getViewableElementIndex();
                controller.setImmediateVisibility(index >= first && index <= last);
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            final Dimension pageSize = new Dimension(width, height);
            for (AbstractEntityViewController controller : new ArrayList<AbstractEntityViewController>(_controllers.values())) {
                controller.setMaxDimensions(pageSize, controller.getViewableElementIndex());
            }
            if (_focusIndex >= 0) {
                _collectionView.scrollToPage(_focusIndex, false);
            }
        }
    };
}
