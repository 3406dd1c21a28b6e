/*
 * Shows a fixed-layout article as a row or column of pages inside one ScrollView2D, scaled once to
 * fit the first maximum size it is given. setMaxDimensions and setContentLifecycle supply the size
 * and window location that updatePages needs. updatePages loads the current page through loadPage,
 * adds its neighbours while in view, gives each page a lifecycle and focus, and unloads the rest.
 * Scroll ends snap to the nearest page and write the position back to the collection element, and
 * position changes made elsewhere move the view through scrollToCurrentPosition. Overlay views
 * keep state in a map that outlives page unloads.
 */
package com.prirerex.Android.collectionview.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.ContentFactory;
import com.prirerex.Android.content.ContentReadyHandler;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.overlays.IOverlayDataStore;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.content.overlays.OverlayFactory;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * {@link AbstractArticleContentViewController} for fit-to-screen (fixed layout) articles: each page
 * (tile) is scaled to fit the space given, and a scroll moves from page to page along the
 * article's layout axis, coming to rest on a whole page. A page shows its content with its
 * overlays on top, each built by OverlayFactory at its bounds. The page at rest is in view (and
 * focused when the article is), its neighbours are near, and the rest are unloaded.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController implements
		IContent,
		IOverlayDataStore,
		ScrollView2D.ScrollListener
{
	private final DynamicContentContext _contentContext;
	private final Article _article;
	private final ScrollView2D _scrollView;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;
	private final boolean _isHorizontal;
	/**
	 * Loaded pages keyed by tile.index; updatePages adds and removes entries, and unloadPage
	 * always removes its own entry.
	 */
	private final SparseArray<Page> _loadedPages = new SparseArray<Page>();
	/** What overlay views keep between loads, such as the state a multi-state overlay was in. */
	private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();
	private IContentLifecycle.LifecycleState _lifecycleState = IContentLifecycle.LifecycleState.OUTSIDE;
	private WindowLocation _windowLocation = null;
	/**
	 * Integer.MAX_VALUE means the article is not near focus; 0 means it is the focused article.
	 */
	private int _distanceFromFocusArticle = Integer.MAX_VALUE;
	/**
	 * Set only once, by the first non-null size passed to setMaxDimensions; until then updatePages
	 * does nothing.
	 */
	private Dimension _maxDimension = null;
	/**
	 * Ratio from article coordinates to screen pixels, used both to scale page content and to
	 * convert scroll offsets in onScrollEnd.
	 */
	private float _anchorScale = 1f;
	/**
	 * Index of the page the view rests on, and the centre of the range that updatePages keeps
	 * loaded.
	 */
	private int _currentIndex = 0;
	/** Set while the scroll view moves to rest on a page. */
	private boolean _snapping = false;
	/**
	 * Ready handler of the current page; it is disabled and replaced whenever the current page
	 * changes.
	 */
	private ContentReadyHandler _readyHandler = null;

	// Listens for scroll positions set by others (navigation to a page) and goes to that page.
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<CollectionElement>> changes)
		{
			for (PropertyChange<CollectionElement> change : changes)
			{
				// Only scrollPosition changes move the view; other property changes are ignored.
				if ("scrollPosition".equals(change.getPropertyName()))
				{
					Object origin = change.getOrigin();
					// Positions this controller records itself in onScrollEnd carry its own
					// ScrollDescriptor, so they are skipped here and do not start a second scroll.
					if (!(origin instanceof NavigationController.ScrollDescriptor)
							|| ((NavigationController.ScrollDescriptor) origin).caller != FixedLayoutArticleContentViewController.this)
					{
						// A running animation is ended first so that it cannot finish on a
						// different page after the jump.
						_scrollView.finishAnimation();
						scrollToCurrentPosition();
					}
				}
			}
		}
	};

	private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			// A restarted fragment counts as a new view of the focused article, so it is tracked
			// again.
			if (_distanceFromFocusArticle == 0)
				onFocus();
		}
	};

	private final ContentReadyHandler.ContentReadyListener _pageReadyListener = new ContentReadyHandler.ContentReadyListener()
	{
		@Override
		public void onShowContent(Object key)
		{
			// Display readiness follows the ready handler that updatePages attaches to the current
			// page.
			setReadyToDisplay(true);
		}

		@Override
		public void onHideContent(Object key)
		{
			setReadyToDisplay(false);
		}
	};

	@Inject
	BitmapUtils _bitmapUtils;
	@Inject
	ViewFactory _viewFactory;
	@Inject
	ContentFactory _contentFactory;
	@Inject
	OverlayFactory _overlayFactory;
	@Inject
	MemoryManager _memoryManager;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	ArticleViewUtils _articleViewUtils;

	public FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext, int distanceFromFocusArticle,
			boolean preventDownloads, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		// super(...) must come first in the constructor, so the null checks run only after the
		// superclass has seen the contexts.
		super(collectionContext, signalFactory);

		if (collectionContext == null || contentContext == null)
		{
			throw new IllegalArgumentException("Context must not be null");
		}

		// Injection must come before the scroll view is built below, because that step uses
		// _viewFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_contentContext = contentContext;
		_article = (Article) contentContext.getDynamicContent();
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		// Decides the axis for all page offsets: x and left/right edges when horizontal, otherwise
		// y and top/bottom edges.
		_isHorizontal = _article.getLayoutPolicy() == LayoutType.HORIZONTAL;

		_scrollView = _viewFactory.createScrollView(_collectionContext.getActivity());
		_scrollView.addScrollListener(this);
		// Pages fit the screen; they are not zoomed.
		_scrollView.setScalingEnabled(false);
		_scrollView.setDoubletapEnabled(false);
		_scrollView.setVerticalScrollBarEnabled(false);
		_scrollView.setHorizontalScrollBarEnabled(false);

		_contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);
		_collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);

		// An article created already in focus is tracked at once, because
		// setDistanceFromFocusArticle only tracks a change of distance.
		if (_distanceFromFocusArticle == 0)
		{
			onFocus();
		}
	}

	@Override
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		super.setMaxDimensions(maxDimensions, viewableElementIndex);

		// Only the first size configures the view; the same size again does nothing, and a
		// different size is logged and ignored.
		if (maxDimensions != null && _maxDimension == null)
		{
			_maxDimension = maxDimensions;
			Dimension page = _article.getDimensions();
			// Fit the page within the space given, keeping its aspect ratio.
			_anchorScale = Math.min((float) _maxDimension.width / page.width, (float) _maxDimension.height / page.height);

			Rect content = new Rect();
			// The scrollable area is the union of all tile bounds, in article coordinates.
			for (Tile tile : _article.getTiles())
				content.union(tile.bounds);
			_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, content.width(), 1f, content.height(), 1f, false);
			int viewWidth = Math.round(page.width * _anchorScale);
			int viewHeight = Math.round(page.height * _anchorScale);
			_scrollView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER));
			_scrollView.setScalingFactor(_anchorScale, _anchorScale, new Rect(0, 0, viewWidth, viewHeight), true);
			// The view is sized before scrolling, so the page from the stored position is shown
			// and loaded at once.
			scrollToCurrentPosition();
			updatePages();
		}
		else if (_maxDimension != null && !_maxDimension.equals(maxDimensions))
		{
			DpsLog.e(DpsLogCategory.ARTICLE_CONTROLLER, "Fixed layout controller does not support dimension resizing. old:%s, new:%s", _maxDimension, maxDimensions);
		}
	}

	@Override
	public void setDistanceFromFocusArticle(int distance, boolean visibleToUser)
	{
		if (distance != _distanceFromFocusArticle)
		{
			// Leaving focus persists the element's state in the background, and gaining focus
			// tracks an open and a view.
			if (_distanceFromFocusArticle == 0)
			{
				_contentContext.getCollectionElement().backgroundPersist();
			}
			else if (distance == 0)
			{
				onFocus();
			}
			_distanceFromFocusArticle = distance;
			// Focus is passed to the current page only while the distance is 0, so the pages are
			// refreshed on any change.
			updatePages();
		}
		_visibleToUser = visibleToUser;
	}

	private void onFocus()
	{
		CollectionElement collectionElement = _collectionContext.getCollectionElement();
		if (collectionElement != null)
		{
			_collectionEvents.trackOpen(collectionElement, _collectionContext);
		}
		_articleEvents.trackView(_contentContext.getCollectionElement());
	}

	@Override
	void updateWindowSize(WindowSize maxSize)
	{
		maxSize.consumeCenterLocation();
	}

	@Override
	boolean addMemoryEstimate(WindowLocation location)
	{
		// Registers this content with the memory manager for the location's lifecycle state and
		// returns the manager's answer.
		return _memoryManager.addContent(this, location, location.getLifecycleState());
	}

	@Override
	void setImmediateVisibility(boolean visibleToUser)
	{
	}

	@Override
	void onLifecycleUpdateStarting()
	{
	}

	@Override
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState)
	{
		_windowLocation = location;
		_lifecycleState = lifecycleState;
		// Location and state are stored first because updatePages reads both of them.
		updatePages();
	}

	/**
	 * Loads the pages the lifecycle asks for (the current one, and its neighbours while in view),
	 * gives each its lifecycle and unloads the others.
	 */
	private void updatePages()
	{
		List<Tile> tiles = _article.getTiles();
		// Nothing is loaded until a window location and a size are known and the article has
		// pages.
		if (_windowLocation == null || _maxDimension == null || tiles.isEmpty())
			return;

		// Range of page indexes to keep. IN_VIEW keeps the current page and one page on each side,
		// clamped to the list; NEAR keeps only the current page; any other state keeps none.
		// Example: with 5 tiles, IN_VIEW and current 0, the range is 0 to 1.
		int first = _currentIndex, last = _currentIndex;
		switch (_lifecycleState)
		{
			case IN_VIEW:
				first = Math.max(0, _currentIndex - 1);
				last = Math.min(tiles.size() - 1, _currentIndex + 1);
				break;
			case NEAR:
				break;
			default:
				// The range -1 to -1 makes every loaded index fall outside it, so every page is
				// unloaded.
				first = last = -1;
				break;
		}

		// The loop runs backwards because unloadPage removes entries from _loadedPages, which
		// would shift the positions still to be visited.
		for (int i = _loadedPages.size() - 1; i >= 0; i--)
		{
			int index = _loadedPages.keyAt(i);
			if (index < first || index > last)
				unloadPage(_loadedPages.valueAt(i));
		}
		if (first < 0)
			return;

		for (int index = first; index <= last; index++)
		{
			Page page = _loadedPages.get(index);
			if (page == null)
				page = loadPage(tiles.get(index));
			// Only the current page of an in-view article is IN_VIEW, and it is focused only when
			// the article is the focus article.
			if (_lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW && index == _currentIndex)
			{
				page.setLifecycle(IContentLifecycle.LifecycleState.IN_VIEW, WindowLocation.IN_VIEW, _distanceFromFocusArticle == 0);
			}
			else
			{
				// Neighbours get a near location on the side of the current page along the layout
				// axis; the current page of a NEAR article takes the article's own location.
				WindowLocation near = index < _currentIndex ? (_isHorizontal ? WindowLocation.NEAR_LEFT : WindowLocation.NEAR_UP)
						: index > _currentIndex ? (_isHorizontal ? WindowLocation.NEAR_RIGHT : WindowLocation.NEAR_DOWN) : _windowLocation;
				page.setLifecycle(IContentLifecycle.LifecycleState.NEAR, near, false);
			}
		}

		// Ready once the current page's content and overlays are.
		Page current = _loadedPages.get(_currentIndex);
		// A new handler is built whenever the stored handler is not the current page's handler,
		// and the old one is disabled so it stops reporting.
		if (current != null && (_readyHandler == null || _readyHandler != current.readyHandler))
		{
			if (_readyHandler != null)
				_readyHandler.setEnabled(false);
			current.readyHandler = new ContentReadyHandler(current, current.contents, _pageReadyListener, IContentLifecycle.ReadyState.FULL, _threadUtils);
			_readyHandler = current.readyHandler;
		}
	}

	private Page loadPage(Tile tile)
	{
		Page page = new Page(new FixedLayoutTileHelper(tile));
		// Tile content is created already scaled by _anchorScale; a null result leaves the page
		// with overlays only.
		IContent tileContent = _contentFactory.contentForTile(_collectionContext, _article, tile, _anchorScale);
		if (tileContent != null)
		{
			View tileView = tileContent.getView();
			String pageText = _collectionContext.getActivity().getString(R.string.accessibilityPage) + " " + (tile.index + 1);
			// Example: title "Spring" on tile index 2 gives "Spring, " followed by the page label
			// and " 3"; with no title, only the label and number are used.
			tileView.setContentDescription(Strings.isNullOrEmpty(_article.getTitle()) ? pageText : _article.getTitle() + ", " + pageText);
			addAtBounds(tileView, tile.bounds);
			page.contents.add(tileContent);
		}
		for (Overlay overlay : tile.overlays)
		{
			// An overlay across two pages belongs to the first of them.
			if (overlay.bounds == null || (!overlay.tiles.isEmpty() && overlay.tiles.get(0) != tile))
				continue;
			// This controller is passed as the overlay data store, so overlay state is kept
			// through storeDataForOverlay.
			IOverlayView overlayView = _overlayFactory.contentForOverlay(_collectionContext, _contentContext, overlay, _anchorScale, this);
			if (overlayView != null)
			{
				addAtBounds(overlayView.getView(), overlay.bounds);
				page.contents.add(overlayView);
			}
		}
		page.helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
		_loadedPages.put(tile.index, page);
		// The overlay count leaves out the tile content when one was added.
		DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "Loaded page %d of %s with %d overlays", tile.index, _article.getId(), page.contents.size() - (tileContent != null ? 1 : 0));
		return page;
	}

	private void addAtBounds(View view, Rect bounds)
	{
		// Bounds are in article coordinates, the same space as the scrollable size set in
		// setMaxDimensions, and are applied as size and margins.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
		params.leftMargin = bounds.left;
		params.topMargin = bounds.top;
		_scrollView.addView(view, params);
	}

	private void unloadPage(Page page)
	{
		// The entry is removed first, so callers that loop over _loadedPages always move forward.
		_loadedPages.remove(page.helper.tile.index);
		if (page.readyHandler != null)
		{
			page.readyHandler.setEnabled(false);
			// Clearing the shared handler makes updatePages build a new one for whichever page
			// becomes current.
			if (_readyHandler == page.readyHandler)
				_readyHandler = null;
		}
		for (IContent content : page.contents)
		{
			// Each content is unfocused if needed, told it left range, and then has its view
			// detached.
			if (content.getLifecycleDelegate().isFocused())
				content.getLifecycleDelegate().onUnfocus();
			content.getLifecycleDelegate().onExitFar();
			_scrollView.removeView(content.getView());
		}
		page.helper.setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
	}

	private void unloadPages()
	{
		// valueAt(0) always picks a new page because unloadPage removes the entry it is given; the
		// loop ends when the map is empty.
		while (_loadedPages.size() > 0)
			unloadPage(_loadedPages.valueAt(0));
	}

	@Override
	void unloadController()
	{
		// State is persisted and both signal handlers are removed before the pages are dropped, so
		// no late signal scrolls or tracks a controller that is being unloaded.
		_contentContext.getCollectionElement().backgroundPersist();
		_contentContext.getCollectionElement().getChangedSignal().remove(_positionChangedHandler);
		_collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
		// MAX_VALUE stops the fragment-started handler from tracking this article again.
		_distanceFromFocusArticle = Integer.MAX_VALUE;
		unloadPages();
	}

	@Override
	public void setContentScaleToDefault()
	{
		_scrollView.setScaleToDefault();
	}

	/**
	 * Goes to the page the collection element's scroll position names.
	 */
	private void scrollToCurrentPosition()
	{
		// Converts the element's stored scroll position to an article offset, then goes to the
		// page that holds it without animation.
		int offset = _articleViewUtils.calculateArticleOffset(_contentContext.getCollectionElement(), _article, 0);
		goToPage(pageIndexAt(offset), false);
	}

	/**
	 * The index of the page holding the given offset along the layout axis.
	 */
	private int pageIndexAt(int offset)
	{
		List<Tile> tiles = _article.getTiles();
		// Returns the first tile whose far edge lies past the offset, so tiles must be ordered
		// along the axis. Example: horizontal pages 0-768 and 768-1536 with offset 800 give the
		// second tile.
		for (Tile tile : tiles)
		{
			int end = _isHorizontal ? tile.bounds.right : tile.bounds.bottom;
			if (offset < end)
				return tile.index;
		}
		// An offset past every page gives the last page; with no tiles the result is 0.
		return Math.max(0, tiles.size() - 1);
	}

	private void goToPage(int index, boolean animate)
	{
		List<Tile> tiles = _article.getTiles();
		if (tiles.isEmpty())
			return;
		// The index is clamped to the list, so an out-of-range request lands on the first or last
		// page.
		Tile tile = tiles.get(Math.max(0, Math.min(index, tiles.size() - 1)));
		_scrollView.scrollToScaledPosition(tile.bounds.left, tile.bounds.top, animate, true);
		// Pages are reloaded only when the page changes; scrolling to the same page only
		// repositions the view.
		if (tile.index != _currentIndex)
		{
			_currentIndex = tile.index;
			updatePages();
		}
	}

	@Override
	public void onScrollChanged(View v, int scrollX, int scrollY, int oldX, int oldY)
	{
	}

	/**
	 * At the end of a scroll, goes on to the page that holds the middle of the screen; once at
	 * rest on a page, records it as the article's position.
	 */
	@Override
	public void onScrollEnd(ScrollView2D.Direction xDirection, ScrollView2D.Direction yDirection)
	{
		List<Tile> tiles = _article.getTiles();
		if (tiles.isEmpty())
			return;
		Dimension page = _article.getDimensions();
		// The scroll position is in screen pixels and is divided by the scale to get article
		// coordinates.
		int position = _isHorizontal ? _scrollView.getScrollX() : _scrollView.getScrollY();
		int offset = Math.round(position / _anchorScale);
		// Adding half a page picks the page whose start is nearest. Example: scale 0.75, width
		// 768, scrollX 400 gives offset 533, and 533 + 384 = 917 falls in page 1, which starts at
		// 768.
		Tile tile = tiles.get(pageIndexAt(offset + (_isHorizontal ? page.width : page.height) / 2));
		int start = _isHorizontal ? tile.bounds.left : tile.bounds.top;
		// Example: 768 * 0.75 = 576, which is more than 1 pixel from 400, so the view snaps; the
		// 1-pixel slack absorbs rounding.
		if (!_snapping && Math.abs(Math.round(start * _anchorScale) - position) > 1)
		{
			// The end of this motion comes back here, at rest.
			_snapping = true;
			goToPage(tile.index, true);
			return;
		}
		// After a snap the next scroll end is taken as rest without testing the distance again, so
		// the page cannot snap back and forth.
		_snapping = false;
		if (tile.index != _currentIndex)
		{
			_currentIndex = tile.index;
			updatePages();
		}
		// Tagging the position with this controller as caller makes _positionChangedHandler ignore
		// it.
		_contentContext.getCollectionElement().setScrollPosition(new ArticleScrollPosition(start, _currentIndex, _currentIndex, _currentIndex),
				new NavigationController.ScrollDescriptor(this, false), false);
		_articleEvents.trackScroll(_contentContext.getCollectionElement());
	}

	@Override
	public void storeDataForOverlay(Overlay overlay, Object data)
	{
		// unloadPage leaves this map alone, so an overlay built again later gets back its stored
		// data.
		_overlayData.put(overlay, data);
	}

	@Override
	public Object retrieveDataForOverlay(Overlay overlay)
	{
		return _overlayData.get(overlay);
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		throw new UnsupportedOperationException("Lifecycle delegate not implemented.");
	}

	@Override
	public View getView()
	{
		return _scrollView;
	}

	@Override
	public boolean setLayerType(int type)
	{
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// A screen-sized bitmap per page held: three in view, one near.
		if (_maxDimension == null)
			return 0;
		// One screen-sized ARGB_8888 bitmap per page; the multipliers match the three pages
		// updatePages keeps in view and the single page it keeps near.
		int screen = _bitmapUtils.getEstimatedBitmapSizeInBytes(_maxDimension.width, _maxDimension.height, Bitmap.Config.ARGB_8888);
		switch (lifecycleState)
		{
			case IN_VIEW:
				return screen * 3;
			case NEAR:
				return screen;
			default:
				return 0;
		}
	}

	/**
	 * A loaded page: its content first, then its overlays.
	 */
	private static final class Page
	{
		final FixedLayoutTileHelper helper;
		final List<IContent> contents = new ArrayList<IContent>();
		ContentReadyHandler readyHandler;
		/**
		 * Last state given to the contents; null at first, so the first call always sends a
		 * lifecycle change.
		 */
		private IContentLifecycle.LifecycleState _state = null;

		Page(FixedLayoutTileHelper helper)
		{
			this.helper = helper;
		}

		void setLifecycle(IContentLifecycle.LifecycleState state, WindowLocation location, boolean focused)
		{
			for (IContent content : contents)
			{
				IContentLifecycle delegate = content.getLifecycleDelegate();
				// Lifecycle calls are sent only when the state changes, and a content that must
				// not keep focus is unfocused before it moves.
				if (state != _state)
				{
					if (delegate.isFocused() && !focused)
						delegate.onUnfocus();
					if (state == IContentLifecycle.LifecycleState.IN_VIEW)
						delegate.onInView();
					else
						delegate.onNear(location.getSubPriorityWithinWindow(), location);
				}
				// Focus is matched to the requested value on every call, even when the state does
				// not change.
				if (focused && !delegate.isFocused())
					delegate.onFocus();
				else if (!focused && delegate.isFocused())
					delegate.onUnfocus();
			}
			// The state is stored after the loop, so every content in the page is compared against
			// the same previous state.
			_state = state;
		}
	}
}
