/*
 * Holds the state of one collection fragment: the references passed in by the caller, plus
 * controllers built through the ViewControllerFactory, which the rest of the view reaches through
 * getters. The constructor registers the new collection download manager with the application
 * download manager and hands this context to the binding service, navigation controller and
 * metering dwell manager. onDestroy undoes that registration and shuts down download and scroll
 * state. The class also caches one view model per overlay, shared across threads under a lock.
 */
package com.prirerex.Android.collectionview;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.collectionview.controller.BackStackManager;
import com.prirerex.Android.collectionview.controller.CollectionScrollPositionManager;
import com.prirerex.Android.collectionview.controller.HudViewController;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.collectionview.controller.ViewControllerFactory;
import com.prirerex.Android.collectionview.model.AbstractContentViewModel;
import com.prirerex.Android.collectionview.model.VideoOverlayViewModel;
import com.prirerex.Android.collectionview.paywall.MeteringDwellManager;
import com.prirerex.Android.content.overlays.binding.OverlayBindingActionService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.download.ApplicationDownloadManager;
import com.prirerex.Android.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores states of the collection activity/fragment
 */
public class CollectionContext {
	private final CollectionActivity _activity;
	private final HudViewController _hudViewController;
	private final CollectionElement _collectionElement;
	private final Collection _displayedCollection;
	private final UnversionedReference<Publication> _publication;
	private final CollectionElement _drawerCollectionElement; // top level parent of _collectionElement
	private final CollectionFragment _fragment;
	private final CollectionScrollPositionManager _scrollPositionManager;
	private final CollectionDownloadManager _collectionDownloadManager;
	private final ApplicationDownloadManager _applicationDownloadManager;
	private final OverlayBindingActionService _bindingService;
	private final BackStackManager _backStackManager;
	private final NavigationController _navController;
	private final MeteringDwellManager _meteringDwellManager;
	
	/**
	 * Maps each overlay to its view model, using Overlay's equals and hashCode as HashMap keys.
	 * getOverlay locks on the map itself, and entries are only added in the shown code, never
	 * removed.
	 */
	private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<Overlay, AbstractContentViewModel<?>>();
	private Dimension _targetDimension = null;
	
	public CollectionContext(CollectionActivity activity, 
			HudViewController hudViewController, 
			CollectionElement collectionElement, 
			UnversionedReference<Publication> publication, 
			CollectionElement drawerCollectionElement, 
			CollectionFragment fragment, 
			ApplicationDownloadManager applicationDownloadManager, 
			ViewControllerFactory controllerFactory,
			final boolean isDirectOpenTo){
		_activity = activity;
		_hudViewController = hudViewController;
		_collectionElement = collectionElement;
		// The content element is cast to Collection here. A different content type throws
		// ClassCastException, and a null collectionElement throws NullPointerException, before
		// anything else is built.
		_displayedCollection = (Collection)_collectionElement.getContentElement();
		_publication = publication;
		_drawerCollectionElement = drawerCollectionElement;
		_fragment = fragment;

		_bindingService = controllerFactory.createOverlayBindingActionService(fragment);
		// The scroll position manager must exist before the download manager, which takes it as an
		// argument, and before the metering dwell manager, which also takes it.
		_scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(
				_collectionElement, 
				(Collection)_collectionElement.getContentElement(), 
				CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT,
				isDirectOpenTo);
		_collectionDownloadManager = controllerFactory.createCollectionDownloadManager(
				(Collection)collectionElement.getContentElement(),
				_scrollPositionManager);
		_applicationDownloadManager = applicationDownloadManager;
		// Paired with removeFragmentDownloadManager in onDestroy. If onDestroy is not called, this
		// fragment's manager stays registered with the application-wide one.
		_applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);
		_backStackManager = new BackStackManager();
		_navController = new NavigationController(_backStackManager);

		// These calls receive this context before _meteringDwellManager is assigned, so
		// getMeteringDwellManager returns null if either postConstruct reads it.
		_bindingService.postConstruct(this);
		_navController.postConstruct(this);
		_meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
	}
	
	/**
	 * Returns the activity this context was created for.
	 */
	public CollectionActivity getActivity() {
		return _activity;
	}
	
	public CollectionFragment getFragment(){
		return _fragment;
	}
	
	public OverlayBindingActionService getOverlayBindingActionService(){
		return _bindingService;
	}
	
	public CollectionDownloadManager getCollectionDownloadManager(){
		return _collectionDownloadManager;
	}
	
	public NavigationController getNavigationController(){
		return _navController;
	}
	
	public MeteringDwellManager getMeteringDwellManager(){
		return _meteringDwellManager;
	}
	
	public CollectionScrollPositionManager getScrollPositionManager(){
		return _scrollPositionManager;
	}
	
	/**
	 * Returns the collection element that mapped to the collection fragment
	 */
	public CollectionElement getCollectionElement(){
		return _collectionElement;
	}
	
	/**
	 * Casts the element's content on every call, while getDisplayedCollection returns the value
	 * cast once in the constructor. The two differ only if the element's content changes after
	 * construction.
	 */
	public Collection getCollection(){
		return (Collection)_collectionElement.getContentElement();
	}
	
	public Collection getDisplayedCollection(){
		return _displayedCollection;
	}
	
	public UnversionedReference<Publication> getPublication(){
		return _publication;
	}
	
	public CollectionElement getDrawerCollectionElement(){
		return _drawerCollectionElement;
	}
	
	public Collection getDrawerCollection(){
		return (Collection)_drawerCollectionElement.getContentElement();
	}
	
	public HudViewController getHudViewController(){
		return _hudViewController;
	}
	
	/**
	 * Returns the focus element of the current scroll position
	 */
	public CollectionElement getCollectionElementInFocus(){
		// Reads the scroll manager's current position on each call, so the result follows the
		// user's scrolling rather than staying fixed.
		return _scrollPositionManager.getScrollPosition().getFocusElement();
	}
	
	/**
	 * The target dimension of the item the user is trying to open to.
	 */
	public void setTargetDimension(Dimension dim) {
		_targetDimension = dim;
	}
	
	/**
	 * Returns the cached view model for the overlay, creating and caching one on first request
	 * only for a VideoOverlay. Other overlay types get null and are not cached, so every later
	 * call for them returns null again. The new model takes its dynamic content from
	 * contentContext and its element from the passed collectionContext, not from this one. Lookup
	 * and insert run under one lock, so two threads asking for the same overlay receive the same
	 * instance.
	 */
	public AbstractContentViewModel<?> getOverlay(CollectionContext collectionContext,
			DynamicContentContext contentContext, 
			Overlay overlay){
		synchronized(_currentOverlays){
			AbstractContentViewModel<?> viewModel = _currentOverlays.get(overlay);
			if(viewModel == null){
				if(overlay instanceof VideoOverlay){
					viewModel = new VideoOverlayViewModel((VideoOverlay)overlay, 
							contentContext.getDynamicContent(),
							collectionContext.getCollectionElement());
					_currentOverlays.put(overlay, viewModel);
				} 
				else {
					return null;
				}
			}
			return viewModel;
		}
	}
	
	public void onDestroy(){
		// Downloads are purged before the manager is unregistered from the application download
		// manager. The scroll position manager is shut down last.
		_collectionDownloadManager.purgeAndDestroy();
		_applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
		_scrollPositionManager.onDestroy();
	}
	
	public boolean isTopLevelElement(){
		// Compares by reference, so this is true only when the drawer element is the very same
		// object as the fragment's element. Equal but distinct objects count as not top level.
		return _drawerCollectionElement == _collectionElement;
	}
}
