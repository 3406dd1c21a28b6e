/*
 * Shows a PDF article as a vertical stack of pages scaled to the view's width, and keeps only the
 * page slices near the viewport loaded. Each tile (page) is cut into sub-pages about one viewport
 * tall. updateDisplay binary-searches the tiles and sub-pages that cover the current scroll range,
 * unloads whatever lies outside a slightly wider loaded range, creates missing views through
 * createAndPlaceTile and forwards IN_VIEW or NEAR lifecycle calls to them. setMaxDimensions must
 * run before anything is shown, because it sets the scale, page gap and viewport height that all
 * layout depends on. Scrolling writes an ArticleScrollPosition back to the collection element, and
 * position changes made by other controllers come in through _positionChangedHandler.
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
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.ContentFactory;
import com.prirerex.Android.content.CrossfadeView;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.content.delegates.IContentLifecycle;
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
import com.prirerex.Android.utils.factories.ViewFactory;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * {@link AbstractArticleContentViewController} that fits the width of PDF within the fragment.
 */
public class PdfFitWidthArticleContentViewController extends AbstractArticleContentViewController implements
		IContent,
		ScrollView2D.ScrollListener
{

	private final DynamicContentContext _contentContext;
	private final Article _article;
	private final ScrollView2D _scrollView;
	/**
	 * Keyed by tile.index. A ContentPage is present while at least one of its sub-pages is loaded,
	 * and removeAndUnloadTile drops it when the last one goes.
	 */
	private final SparseArray<ContentPage> _loadedContent = new SparseArray<ContentPage>();
	/**
	 * Set by setContentLifecycle; updateDisplay does nothing while it is null.
	 */
	private WindowLocation _windowLocation = null;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;
	private IContentLifecycle.LifecycleState _lifecycleState = IContentLifecycle.LifecycleState.OUTSIDE;
	/**
	 * Viewport height in article units, which is the max height divided by _anchorScale. It stays
	 * 0 until setMaxDimensions runs, which keeps updateDisplay idle, and it is also the divisor
	 * that decides how many sub-pages each tile gets.
	 */
	private int _unscaledViewportHeight = 0;
	private int _distanceFromFocusArticle = Integer.MAX_VALUE;
	private WindowSize _windowSize = null;
	private Dimension _maxDimension = null;
	/**
	 * Width ratio of view to article, e.g. 1080 / 612 ≈ 1.76; it is computed once and never
	 * updated.
	 */
	private float _anchorScale = 1f;
	private int _unscaledScrollY = 0;
	/**
	 * Gap between pages in article units. Tile i is laid out shifted down by i gaps.
	 */
	private int _unscaledPageGap = 0;
	/**
	 * These eight fields are inclusive (tile position, sub-index) ranges from the last
	 * updateDisplay, all -1 before the first run. They let repeated scroll events skip lifecycle
	 * dispatch, and onScrollChanged reads the visible tile range from them.
	 */
	private int _firstLoadedIndex = -1;
	private int _lastLoadedIndex = -1;
	private int _firstLoadedSubIndex = -1;
	private int _lastLoadedSubIndex = -1;
	private int _firstVisibleIndex = -1;
	private int _lastVisibleIndex = -1;
	private int _firstVisibleSubIndex = -1;
	private int _lastVisibleSubIndex = -1;
	/**
	 * Visible sub-pages that are not yet FULL ready. The controller reports ready only once this
	 * set is empty.
	 */
	private final Set<IContent> _pendingVisibleContent = new HashSet<IContent>();
	private final Signal.Handler<IContent> _contentReadyHandler = new Signal.Handler<IContent>()
	{
		@Override
		public void onDispatch(IContent content)
		{
			// Only FULL readiness counts. Content that is not in the set, such as content already
			// unloaded, is ignored, so readiness is recomputed only when a tracked sub-page
			// finishes.
			if (content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL)
			{
				// Each rendering sub-page is tracked until it reports full readiness.
				if (_pendingVisibleContent.remove(content))
				{
					DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH, "%s: controller has %d visible pdf sub-pages that are rendering. Removed ready handler from content.hashCode:%d",
							_lifecycleState, _pendingVisibleContent.size(), content.hashCode());
					setReadyToDisplay(_pendingVisibleContent.isEmpty());
				}
			}
		}
	};

	// Listens for any changes to the scroll position set by other controllers and updates the scroll position.
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<CollectionElement>> changes)
		{
			for (PropertyChange<CollectionElement> change : changes)
			{
				// Changes to any other property are ignored.
				if ("scrollPosition".equals(change.getPropertyName()))
				{
					ArticleScrollPosition reposition = (ArticleScrollPosition)change.getNewValue();
					if (reposition == null)
					{
						// A cleared position is treated as the article's beginning.
						reposition = ArticleScrollPosition.BEGINNING;
					}
					boolean rescaleScrollView = false;
					switch (reposition.getOptions())
					{
						case NONE:
							DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "NONE on %s", _article.getName());
							break;
						case FORCE_RECALCULATE_PIXELOFFSET:
							DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "FORCE_RECALCULATE_PIXELOFFSET on %s", _article.getName());
							rescaleScrollView = true;
							// A forced recalculation also invalidates the memory manager's
							// lifecycle windows, and it resets the zoom after the reposition
							// below.
							_memoryManager.onLifecycleWindowsInvalidated();
							break;
						default:
							DpsLog.w(DpsLogCategory.ARTICLE_CONTROLLER, "Unrecognized ScrollPositionOptions: %s", reposition.getOptions());
					}
					// Do not perform this action if the caller was this controller object.
					NavigationController.ScrollDescriptor desc = (NavigationController.ScrollDescriptor)change.getOrigin();
					if (desc.caller != PdfFitWidthArticleContentViewController.this)
					{
						_scrollView.finishAnimation();
						scrollToCurrentPosition();
					}

					if (rescaleScrollView)
					{
						setContentScaleToDefault();
					}
				}
			}
		}
	};

	// Tracks the focus event when the fragment is started.
	private final Signal.Handler<Void> _fragmentStartedHandler;

	/*
	 * CONTENT CONTROLLER METHODS
	 */

	@Inject
	BitmapUtils _bitmapUtils;
	@Inject
	ArticleViewUtils _articleViewUtils;
	@Inject
	ViewFactory _viewFactory;
	@Inject
	ContentFactory _contentFactory;
	@Inject
	MemoryManager _memoryManager;
	@Inject
	ChromeCustomization _chromeCustomization;

	public PdfFitWidthArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext, int
			distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(collectionContext, signalFactory);

		// The super constructor has already received collectionContext before this check runs.
		if (collectionContext == null || contentContext == null)
		{
			throw new IllegalArgumentException("Context must not be null");
		}

		// Injection has to happen here, before _viewFactory and _chromeCustomization are used
		// below.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_contentContext = contentContext;
		_article = (Article)contentContext.getDynamicContent();
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;

		_distanceFromFocusArticle = distanceFromFocusArticle;

		_scrollView = _viewFactory.createScrollView(_collectionContext.getActivity());
		_scrollView.addScrollListener(this);
		// One customization flag turns on both pinch scaling and double-tap zoom.
		boolean enableScaling = _chromeCustomization.shouldEnablePinchZoom(ChromeCustomization.PinchZoomArticleType.PDF);
		_scrollView.setScalingEnabled(enableScaling);
		_scrollView.setDoubletapEnabled(enableScaling);

		// Listen for any changes to the scroll position set by other controllers.
		_contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);

		// Re-sends the open and view analytics each time the fragment starts, but only while this
		// article is the focused one.
		_fragmentStartedHandler = new Signal.Handler<Void>()
		{
			@Override
			public void onDispatch(Void data)
			{
				if (_distanceFromFocusArticle == 0)
				{
					onFocus();
				}
			}
		};

		_collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);

		// An article that is focused when it is created tracks its focus at once, without waiting
		// for a fragment start.
		if (_distanceFromFocusArticle == 0)
		{
			onFocus();
		}
	}

	@Override
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		super.setMaxDimensions(maxDimensions, viewableElementIndex);

		// Only the first non-null dimension is applied; a later different one is only logged.
		// Example: max 1080x1920, article 612x792, gap 24 px. heightScale = 1920/792 ≈ 2.42, so
		// the gap is 24/2.42 ≈ 9 units, and _anchorScale = 1080/612 ≈ 1.76.
		if (maxDimensions != null && _maxDimension == null)
		{
			_maxDimension = maxDimensions;

			Dimension articleDimensions = _article.getDimensions();
			// Convert the page gap into unscaled content units.
			float heightScale = (float)_maxDimension.height / (float)articleDimensions.height;
			_unscaledPageGap = (int)(MainApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.pdf_fit_width_gap) / heightScale);
			// We only initialize anchorScale once here. We will not resize the content if orientation changes later.
			_anchorScale = (float)_maxDimension.width / (float)articleDimensions.width;
			// The scroll dimensions have to be set first, because that sets the viewport height
			// and scale that scrolling and display depend on.
			setScrollDimensionsAndScrollBehavior(_anchorScale);
			scrollToCurrentPosition();
			setDistanceFromFocusArticle(_distanceFromFocusArticle, true);
		}
		else if (_maxDimension != null && !_maxDimension.equals(maxDimensions))
		{
			DpsLog.e(DpsLogCategory.PDF_FIT_WIDTH, "Pdf fit width controller does not support dimension resizing. Content may render incorrectly. old:%s, new:%s", _maxDimension, maxDimensions);
		}
	}

	@Override
	public void setDistanceFromFocusArticle(int distance, boolean visibleToUser)
	{
		// Only real changes act. Leaving focus (0 to non-zero) persists the scroll position, and
		// reaching focus tracks analytics.
		if (distance != _distanceFromFocusArticle)
		{
			// Store the scroll point if we are no longer in focus.
			if (_distanceFromFocusArticle == 0 && distance != 0)
			{
				_contentContext.getCollectionElement().backgroundPersist();
			}
			if (_distanceFromFocusArticle != distance && distance == 0)
			{
				onFocus();
			}
			_distanceFromFocusArticle = distance;
		}
	}

	private void onFocus()
	{
		// The collection open event needs a collection element in the context; the article view
		// event is always tracked.
		CollectionElement collectionElement = _collectionContext.getCollectionElement();
		if (collectionElement != null)
		{
			_collectionEvents.trackOpen(collectionElement, _collectionContext);
		}
		_articleEvents.trackView(_contentContext.getCollectionElement());
	}

	@Override
	public void onLifecycleUpdateStarting()
	{
	}

	@Override
	public void updateWindowSize(WindowSize maxSize)
	{
		// Update the windowSize for this content asset
		maxSize.consumeCenterLocation();
	}

	@Override
	public boolean addMemoryEstimate(WindowLocation lifecycleLocation)
	{
		// Registers this controller with the memory manager for the slot's state; the memory
		// manager reads getMemoryEstimate.
		return _memoryManager.addContent(this, lifecycleLocation, lifecycleLocation.getLifecycleState());
	}

	@Override
	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
	{
		_windowLocation = location;
		if (_lifecycleState != state)
		{
			_lifecycleState = state;
		}
		// Forced so that the new state reaches already-loaded content even when the visible range
		// has not changed.
		updateDisplay(true);
	}

	private void updateDisplay(boolean forceCallLifecycleMethods)
	{
		// The range runs from the scroll top down one viewport height.
		int startScroll = _unscaledScrollY;
		int endScroll = startScroll + _unscaledViewportHeight;
		updateDisplay(startScroll, endScroll, forceCallLifecycleMethods);
	}

	private void updateDisplay(int top, int bottom, boolean forceCallLifecycleMethods)
	{
		// Nothing happens until setContentLifecycle and setMaxDimensions have both run.
		if (_lifecycleState != null && _windowLocation != null && _unscaledViewportHeight > 0)
		{
			// We are expecting the tile list to be sorted ascending by index.
			List<Tile> allTiles = _article.getTiles();

			// Nothing to display, unload the current content.
			if (allTiles.isEmpty() || _lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _lifecycleState == IContentLifecycle.LifecycleState.FAR)
			{
				unloadContent();
				return;
			}

			// Initializations
			int start, end, mid;
			Tile testTile;
			int testTop;
			int testBottom;
			int[] subIndex;

			// Binary search for the first tile visible.
			int firstVisibleIndex = -1;
			start = 0;
			end = allTiles.size() - 1;
			mid = end / 2;
			while (start <= end)
			{
				testTile = allTiles.get(mid);
				// The tile's laid-out top adds one gap for each page before it. Example: index 2,
				// bounds.top 1584, gap 9 gives 1602.
				testTop = testTile.bounds.top + (_unscaledPageGap * testTile.index);
				testBottom = testTop + testTile.bounds.height();
				if (testTop <= top && testBottom >= top)
				{
					// Found tile
					firstVisibleIndex = mid;
					break;
				}
				else if (testTop > top)
				{
					// Search this half next.
					end = mid - 1;
				}
				else
				{
					// Search next half.
					start = mid + 1;
				}
				mid = start + ((end - start) / 2);
			}
			// Reset it back to the search point if not found.
			if (firstVisibleIndex == -1)
			{
				// When top falls in a gap between tiles, no tile contains it. The loop then ends
				// with mid == start, the first tile below top, clamped to the list.
				firstVisibleIndex = Math.max(0, Math.min(mid, allTiles.size() - 1));
			}

			// Binary search for the first subIndex that is visible.
			testTile = allTiles.get(firstVisibleIndex);
			int subCount = getSubIndexCount(testTile);
			int firstVisibleSubIndex = -1;
			if (subCount > 1)
			{
				start = 0;
				end = subCount - 1;
				mid = end / 2;
				testTile = allTiles.get(firstVisibleIndex);
				while (start <= end)
				{
					// Sub-page ranges already include tile.bounds.top, so only the page gap is
					// added here.
					subIndex = getUnscaledVerticalRange(testTile, mid);
					testTop = subIndex[0] + (_unscaledPageGap * testTile.index);
					testBottom = testTop + subIndex[1];
					if (testTop <= top && testBottom >= top)
					{
						// Found tile
						firstVisibleSubIndex = mid;
						break;
					}
					else if (testTop > top)
					{
						// Search this half next.
						end = mid - 1;
					}
					else
					{
						// Search next half.
						start = mid + 1;
					}
					mid = start + ((end - start) / 2);
				}
			}
			// Reset it back to the search point if not found.
			if (firstVisibleSubIndex == -1)
			{
				// A miss, where top lies on a sub-page boundary, lands on mid, just as the tile
				// search does.
				firstVisibleSubIndex = (subCount > 1) ? mid : 0;
			}

			// Walk forward for the last tile visible.
			int lastVisibleIndex = firstVisibleIndex;
			// A linear walk is enough because usually only a few tiles cover one viewport. It
			// stops at the first tile whose bottom reaches the viewport bottom, or at the last
			// tile.
			while (true)
			{
				testTile = allTiles.get(lastVisibleIndex);
				testBottom = testTile.bounds.bottom + (_unscaledPageGap * testTile.index);
				boolean lastTile = (lastVisibleIndex + 1 == allTiles.size());
				if (testBottom >= bottom || lastTile)
				{
					// Found tile
					break;
				}
				lastVisibleIndex++;
			}

			// Binary search for the last subIndex that is visible.
			testTile = allTiles.get(lastVisibleIndex);
			subCount = getSubIndexCount(testTile);
			int lastVisibleSubIndex = -1;
			if (subCount > 1)
			{
				start = 0;
				end = subCount - 1;
				mid = end / 2;
				testTile = allTiles.get(lastVisibleIndex);
				while (start <= end)
				{
					subIndex = getUnscaledVerticalRange(testTile, mid);
					testTop = subIndex[0] + (_unscaledPageGap * testTile.index);
					testBottom = testTop + subIndex[1];
					if (testTop <= bottom && testBottom >= bottom)
					{
						// Found tile
						lastVisibleSubIndex = mid;
						break;
					}
					else if (testTop > bottom)
					{
						// Search this half next.
						end = mid - 1;
					}
					else
					{
						// Search next half.
						start = mid + 1;
					}
					mid = start + ((end - start) / 2);
				}
			}
			// Fall back to the upper search bound if not found.
			if (lastVisibleSubIndex == -1)
			{
				// On a miss, end is left just before the insertion point, which is the last
				// sub-page that starts above bottom.
				lastVisibleSubIndex = (subCount > 1) ? end : 0;
			}

			// Load one above and below only if we are in view or near.
			int firstLoadedIndex = firstVisibleIndex;
			int lastLoadedIndex = lastVisibleIndex;

			int firstLoadedSubIndex = firstVisibleSubIndex;
			int lastLoadedSubIndex = lastVisibleSubIndex;

			// Widens the loaded range by one sub-page on each side. At a tile edge it moves to the
			// neighbouring tile; for example, visible tile 3 sub 0 loads from tile 2's last
			// sub-page. If that tile has zero sub-pages, this gives -1, which the code below
			// checks for.
			if (_lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW || _lifecycleState == IContentLifecycle.LifecycleState.NEAR)
			{
				if (firstLoadedSubIndex > 0)
				{
					firstLoadedSubIndex--;
				}
				else if (firstLoadedIndex > 0)
				{
					firstLoadedIndex--;
					firstLoadedSubIndex = getSubIndexCount(allTiles.get(firstLoadedIndex)) - 1;
				}

				if (lastLoadedSubIndex < getSubIndexCount(allTiles.get(lastLoadedIndex)) - 1)
				{
					lastLoadedSubIndex++;
				}
				else
				{
					// Search for a tile that renders
					lastLoadedSubIndex = -1;
					// Skips following tiles with zero sub-pages, which happens for zero height. If
					// none render, the loaded end stays at the visible end.
					while (lastLoadedIndex < allTiles.size() - 1)
					{
						lastLoadedIndex++;
						if (getSubIndexCount(allTiles.get(lastLoadedIndex)) > 0)
						{
							lastLoadedSubIndex = 0;
							break;
						}
					}
					if (lastLoadedSubIndex == -1)
					{
						lastLoadedIndex = lastVisibleIndex;
						lastLoadedSubIndex = lastVisibleSubIndex;
					}
				}
			}

			// Only continue and dispatch lifecycles if they have changed, or if asked to force it.
			if (!forceCallLifecycleMethods &&
					_firstLoadedIndex == firstLoadedIndex &&
					_firstLoadedSubIndex == firstLoadedSubIndex &&
					_lastLoadedIndex == lastLoadedIndex &&
					_lastLoadedSubIndex == lastLoadedSubIndex &&
					_firstVisibleIndex == firstVisibleIndex &&
					_firstVisibleSubIndex == firstVisibleSubIndex &&
					_lastVisibleIndex == lastVisibleIndex &&
					_lastVisibleSubIndex == lastVisibleSubIndex)
			{
				return;
			}

			_firstLoadedIndex = firstLoadedIndex;
			_firstLoadedSubIndex = firstLoadedSubIndex;
			_lastLoadedIndex = lastLoadedIndex;
			_lastLoadedSubIndex = lastLoadedSubIndex;
			_firstVisibleIndex = firstVisibleIndex;
			_firstVisibleSubIndex = firstVisibleSubIndex;
			_lastVisibleIndex = lastVisibleIndex;
			_lastVisibleSubIndex = lastVisibleSubIndex;

			DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH, "%s: Updating display - firstLoaded:%d/%d, firstVisible:%d/%d, lastVisible:%d/%d, lastLoaded:%d/%d, article:%s",
					_lifecycleState, firstLoadedIndex, firstLoadedSubIndex, firstVisibleIndex, firstVisibleSubIndex, lastVisibleIndex, lastVisibleSubIndex, lastLoadedIndex,
					lastLoadedSubIndex, _article.getId());

			// Unload content outside the loaded range.
			SparseArray<ContentPage> copy = _loadedContent.clone();
			Tile tile;
			ContentPage contentPage;
			for (int i = 0; i < copy.size(); i++)
			{
				contentPage = copy.valueAt(i);
				tile = contentPage.tile;
				if (tile.index >= firstLoadedIndex && tile.index <= lastLoadedIndex)
				{
					if (tile.index == firstLoadedIndex)
					{
						for (int j = 0; j < firstLoadedSubIndex; j++)
						{
							removeAndUnloadTile(contentPage.tile, j);
						}
					}
					if (tile.index == lastLoadedIndex)
					{
						for (int j = lastLoadedSubIndex + 1; j < contentPage.content.length; j++)
						{
							removeAndUnloadTile(contentPage.tile, j);
						}
					}
				}
				else
				{
					for (int j = 0; j < contentPage.content.length; j++)
					{
						removeAndUnloadTile(contentPage.tile, j);
					}
				}
			}

			// Call lifecycle methods on visible tiles
			int priority = _windowLocation.getSubPriorityWithinWindow();
			int firstSubIndex;
			int lastSubIndex;
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++)
			{
				subCount = getSubIndexCount(allTiles.get(i));
				if (subCount == 0)
				{
					// Content does not render.
					continue;
				}

				// The first tile starts at the first visible sub-page and the last tile stops at
				// the last visible one. A tile that is both uses both limits, and tiles in between
				// load all their sub-pages.
				if (i == firstVisibleIndex)
				{
					firstSubIndex = firstVisibleSubIndex;
					lastSubIndex = (firstVisibleIndex == lastVisibleIndex) ? lastVisibleSubIndex : subCount - 1;
				}
				else if (i == lastVisibleIndex)
				{
					lastSubIndex = lastVisibleSubIndex;
					firstSubIndex = (firstVisibleIndex == lastVisibleIndex) ? firstVisibleSubIndex : 0;
				}
				else
				{
					firstSubIndex = 0;
					lastSubIndex = subCount - 1;
				}

				DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH, "%s: Calling lifecycle on visible subIndexes %d-%d of tile %d", _lifecycleState, firstSubIndex, lastSubIndex, i);
				for (int j = firstSubIndex; j <= lastSubIndex; j++)
				{
					// Returns null when the factory produces no content for this slice, and that
					// sub-page is then skipped.
					contentPage = createAndPlaceTile(allTiles.get(i), j); // Will not create if exists
					if (contentPage != null)
					{
						IContentLifecycle lifecycle = contentPage.content[j].getLifecycleDelegate();

						// The state is checked again after the handler is added, so content that
						// became FULL in between still gets counted. Dispatching it at once
						// removes it from the pending set.
						if (lifecycle.getReadyState() != IContentLifecycle.ReadyState.FULL)
						{
							// Add a listener while we are rendering content, and keep track of all pending
							// content assets. We want to be notified when all are done before becoming ready.
							_pendingVisibleContent.add(contentPage.content[j]);
							DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH, "%s: controller has %d visible pdf sub-pages that are rendering. Added ready handler to " +
											"tile#%d, subIndex#%d, content.hashCode:%d",
									_lifecycleState, _pendingVisibleContent.size(), i, j, contentPage.content[j].hashCode());
							lifecycle.addReadyToDisplayHandler(_contentReadyHandler);

							// Immediately fire signal if already ready
							if (lifecycle.getReadyState() == IContentLifecycle.ReadyState.FULL)
							{
								_contentReadyHandler.onDispatch(contentPage.content[j]);
							}
						}

						// Only IN_VIEW and NEAR can reach here, because OUTSIDE and FAR unload
						// earlier.
						switch (_lifecycleState)
						{
							case IN_VIEW:
								lifecycle.onInView();
								break;
							case NEAR:
								lifecycle.onNear(priority, _windowLocation);
								break;
							default:
								throw new IllegalStateException("Unsupported lifecycle state " + _lifecycleState);
						}
					}
				}
			}

			// Set lifecycle on non-visible tiles (if any)
			if (firstLoadedIndex != firstVisibleIndex || firstLoadedSubIndex != firstVisibleSubIndex)
			{
				if (firstLoadedSubIndex != -1)
				{
					contentPage = createAndPlaceTile(allTiles.get(firstLoadedIndex), firstLoadedSubIndex);
					if (contentPage != null)
					{
						switch (_lifecycleState)
						{
							case IN_VIEW:
								contentPage.content[firstLoadedSubIndex].getLifecycleDelegate().onNear(WindowLocation.NEAR_UP.getSubPriorityWithinWindow(), WindowLocation.NEAR_UP);
								break;
							case NEAR:
								contentPage.content[firstLoadedSubIndex].getLifecycleDelegate().onFar(WindowLocation.FAR_UP.getSubPriorityWithinWindow(), WindowLocation.FAR_UP);
								break;
							default:
								throw new IllegalStateException("Unsupported lifecycle state " + _lifecycleState);
						}
					}
				}
			}
			if (lastLoadedIndex != lastVisibleIndex || lastLoadedSubIndex != lastVisibleSubIndex)
			{
				if (lastLoadedSubIndex != -1)
				{
					contentPage = createAndPlaceTile(allTiles.get(lastLoadedIndex), lastLoadedSubIndex);
					if (contentPage != null)
					{
						switch (_lifecycleState)
						{
							case IN_VIEW:
								contentPage.content[lastLoadedSubIndex].getLifecycleDelegate().onNear(WindowLocation.NEAR_DOWN.getSubPriorityWithinWindow(), WindowLocation.NEAR_DOWN);
								break;
							case NEAR:
								contentPage.content[lastLoadedSubIndex].getLifecycleDelegate().onFar(WindowLocation.FAR_DOWN.getSubPriorityWithinWindow(), WindowLocation.FAR_DOWN);
								break;
							default:
								throw new IllegalStateException("Unsupported lifecycle state " + _lifecycleState);
						}
					}
				}
			}
		}
	}

	@Override
	public void setImmediateVisibility(boolean visibleToUser)
	{
		// Intentionally empty.
	}

	@Override
	public void unloadController()
	{
		// Persists the position, detaches both handlers, drops focus (which persists again if the
		// article was focused), then removes all views and resets zoom.
		DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH, "%s: Unloading view controller for %s", _lifecycleState, _article.getId());
		_contentContext.getCollectionElement().backgroundPersist();
		_contentContext.getCollectionElement().getChangedSignal().remove(_positionChangedHandler);
		_collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
		if (_windowSize != null)
		{
			_windowSize.setLocationsToDisabled();
		}
		setDistanceFromFocusArticle(Integer.MAX_VALUE, false);
		unloadContent();
		setContentScaleToDefault();
	}

	private void unloadContent()
	{
		// The loop ends because unloading every non-null slot brings contentCount to 0, which
		// removes the page from _loadedContent. That only works while contentCount matches the
		// number of non-null slots.
		while (_loadedContent.size() > 0)
		{
			ContentPage contentPage = _loadedContent.valueAt(0);
			for (int i = 0; i < contentPage.content.length; i++)
			{
				if (contentPage.content[i] != null)
				{
					removeAndUnloadTile(contentPage.tile, i);
				}
			}
		}
	}

	@Override
	public void setContentScaleToDefault()
	{
		DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "setContentScaleToDefault on %s", _article.getName());

		_scrollView.setScaleToDefault();
	}

	private void setScrollDimensionsAndScrollBehavior(float scale)
	{
		_scrollView.setVerticalOverscrollType(ScrollView2D.OverscrollType.NONE);

		// Set the dimensions based on the size of the article. Uses the page's dimension, not the maxDimensions.
		List<Tile> allTiles = _article.getTiles();
		// Total height is the last tile's bottom plus one gap per earlier tile. Example: three
		// 792-tall pages with gap 9 give 2376 + 18 = 2394.
		int totalTileHeight = (allTiles.isEmpty()) ? 0 : allTiles.get(allTiles.size() - 1).bounds.bottom + (_unscaledPageGap * (allTiles.size() - 1));
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, _article.getDimensions().width,
				1f, totalTileHeight, 1f, false);
		_scrollView.setVerticalScrollBarEnabled(true);
		_scrollView.setHorizontalScrollBarEnabled(false);

		// Set the scroll view size to the max size.
		int viewWidth = _maxDimension.width;
		// The view is capped at the max height, so a short document gets a shorter, centered view.
		// Example: 2394 × 1.76 ≈ 4225 is above 1920, so the height is 1920.
		int viewHeight = Math.min((int)Math.ceil(totalTileHeight * scale), _maxDimension.height);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		_scrollView.setLayoutParams(params);

		// Set the height of the viewable field. (use the max dimension, not total scroll content)
		_unscaledViewportHeight = ((scale == 0) ? 0 : (int)(_maxDimension.height / scale));

		// Set the scaling factor which will define the limits.
		_scrollView.setScalingFactor(scale, scale, new Rect(0, 0, viewWidth, viewHeight), true);
	}

	private void scrollToCurrentPosition()
	{
		// The offset comes from the collection element's stored position, with the page gap
		// included.
		int targetOffset = _articleViewUtils.calculateArticleOffset(_contentContext.getCollectionElement(), _article, _unscaledPageGap);
		_scrollView.scrollToScaledPosition(0, targetOffset, false, true);
	}

	@Override
	public void onScrollChanged(View v, int scrollX, int scrollY, int oldX, int oldY)
	{
		// The display is updated first so that the visible-range fields read below are current.
		_unscaledScrollY = scrollY; // Used to calculate subcontent things later on.

		// Update the displayed content.
		updateDisplay(false);

		// Update the positioning data, as necessary.
		int relativeScrollY = scrollY;
		int visibleTopIndex = _firstVisibleIndex;
		int visibleBottomIndex = _lastVisibleIndex;

		// Change the focus tile as necessary.
		int relativeFocusIndex = 0;
		ArticleScrollPosition scrollPosition = (ArticleScrollPosition)_contentContext.getCollectionElement().getScrollPosition();
		if (scrollPosition != null)
		{
			relativeFocusIndex = scrollPosition.getFocusIndex();
		}

		// If the visible range has moved entirely past the stored focus, the focus follows to the
		// nearest visible tile; otherwise it stays put. Example: focus 2, visible 4–5 gives 4;
		// visible 0–1 gives 1; visible 1–3 keeps 2.
		if (visibleTopIndex >= relativeFocusIndex && visibleBottomIndex > relativeFocusIndex)
		{
			relativeFocusIndex = visibleTopIndex;
		}
		else if (visibleTopIndex < relativeFocusIndex && visibleBottomIndex <= relativeFocusIndex)
		{
			relativeFocusIndex = visibleBottomIndex;
		}

		// The descriptor names this controller as caller, so _positionChangedHandler skips this
		// update.
		_contentContext.getCollectionElement().setScrollPosition(new ArticleScrollPosition(relativeScrollY, visibleTopIndex, visibleBottomIndex, relativeFocusIndex),
				new NavigationController.ScrollDescriptor(this, false), false);
	}

	@Override
	public void onScrollEnd(ScrollView2D.Direction xDirection, ScrollView2D.Direction yDirection)
	{
		// Only vertical scrolls are tracked.
		if (yDirection == ScrollView2D.Direction.UP || yDirection == ScrollView2D.Direction.DOWN)
		{
			_articleEvents.trackScroll(_contentContext.getCollectionElement());
		}
	}

	private ContentPage getContentPage(Tile tile)
	{
		return _loadedContent.get(tile.index);
	}

	private int getSubIndexCount(Tile tile)
	{
		// Get the number of subIndexes of this tile, based on the scrollView height.
		return (int)(Math.ceil((float)tile.bounds.height() / (float)_unscaledViewportHeight));
	}

	private int[] getUnscaledVerticalRange(Tile tile, int subIndex)
	{
		int subIndexCount = getSubIndexCount(tile);
		int[] unscaledBounds = getUnscaledVerticalRange(tile.bounds.height(), subIndexCount, subIndex);
		// Moves the slice from tile-relative to article coordinates.
		unscaledBounds[0] += tile.bounds.top; // Changes top from a 'scale bounded' 0 to tile.bounds.top for use in rendering.
		return unscaledBounds;
	}

	/**
	 * Returns {top, height} relative to the tile. All slices but the last get height / count, and
	 * the last takes the remainder. Example: 1000 split in 3 gives 0/333, 333/333 and 666/334.
	 */
	private int[] getUnscaledVerticalRange(int height, int subIndexCount, int subIndex)
	{
		int top;

		// Set the bounds that need to be drawn.
		if (subIndexCount == 1)
		{
			// Single page doesn't need all this.
			top = 0;
		}
		else if (subIndex < subIndexCount - 1)
		{
			// Just divide this accordingly.
			height = height / subIndexCount; // subHeight
			top = height * subIndex;
		}
		else
		{
			// The last sub-page takes the remainder of the height.
			int subHeight = height / subIndexCount;
			top = subHeight * subIndex;
			height = height - (subIndexCount - 1) * subHeight;
		}

		return new int[] { top, height };
	}

	private ContentPage createAndPlaceTile(Tile tile, int subIndex)
	{
		ContentPage contentPage = getContentPage(tile);
		// We only actually create and display the whole tile if we need to.
		if (contentPage == null || contentPage.content[subIndex] == null)
		{
			// Break the tile into sub-pages based on the height of the viewport.
			int[] fullBounds = getUnscaledVerticalRange(tile.dimensions.height, getSubIndexCount(tile), subIndex);
			float unscaledImageWidth = tile.dimensions.width;
			float scaleWidthFactor = (float)_maxDimension.width / unscaledImageWidth;
			Rect bounds = new Rect(0, fullBounds[0], tile.dimensions.width, fullBounds[0] + fullBounds[1]);
			CrossfadeView assetContent = _contentFactory.contentForTile(_collectionContext, _article, tile, subIndex, bounds, scaleWidthFactor);
			if (assetContent == null)
			{
				return null;
			}
			View contentView = assetContent.getView();
			// Page numbers are 1-based, giving "title, Page N", or just "Page N" when the article
			// has no title.
			int pageNumber = tile.index + 1;
			String page = _collectionContext.getActivity().getString(R.string.accessibilityPage);
			String title = _article.getTitle();
			String contentDescription;
			if (Strings.isNullOrEmpty(title))
			{
				contentDescription = page + " " + pageNumber;
			}
			else
			{
				contentDescription = title + ", " + page + " " + pageNumber;
			}
			contentView.setContentDescription(contentDescription);

			fullBounds = getUnscaledVerticalRange(tile, subIndex);

			View gapView = null;
			// Each tile gets one gap view, made when its first sub-page loads, and the first tile
			// gets none. The gap sits where the previous tile ends: the tile's own top plus gaps
			// for the (index − 1) earlier tiles. Example: index 2, top 1584, gap 9 places the gap
			// at 1593 and the tile at 1602. For later sub-pages, the tile top comes from sub-page
			// 0's range.
			if (contentPage == null)
			{
				// Add a gap at the beginning of this view if this is not the first view.
				if (tile.index != 0)
				{
					gapView = new View(_collectionContext.getActivity());
					gapView.setBackgroundResource(R.color.collection_view_toolbar);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tile.bounds.width(), _unscaledPageGap);
					// Add the offset of the view as well as number of pages.
					if (subIndex == 0)
					{
						params.topMargin = fullBounds[0] + (_unscaledPageGap * (tile.index - 1));
					}
					else
					{
						int[] unscaled = getUnscaledVerticalRange(tile, 0);
						params.topMargin = unscaled[0] + (_unscaledPageGap * (tile.index - 1));
					}
					_scrollView.addView(gapView, params);
				}

				int subCount = getSubIndexCount(tile);
				DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH, "%s: tile scaled height / _unscaledViewportHeight = %d / %d = %d sub-pages", _lifecycleState, tile.bounds.height(),
						_unscaledViewportHeight, subCount);
				contentPage = new ContentPage(tile, subCount, gapView);
				_loadedContent.put(contentPage.tile.index, contentPage);
			}

			// contentCount has to stay in step with the non-null slots, because unloading relies
			// on it.
			contentPage.content[subIndex] = assetContent;
			contentPage.contentCount++;

			// Set its position.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tile.bounds.width(), fullBounds[1]);
			// Add the offset of the view as well as number of pages and gap pages.
			params.topMargin = fullBounds[0] + (_unscaledPageGap * tile.index);
			_scrollView.addView(contentView, params);
			DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH, "%s: Loading tile index=%d, subIndex=%d/%d asset: %s, article: %s", _lifecycleState, tile.index, subIndex,
					contentPage.content.length, tile.content.uri, _article.getId());
		}
		return contentPage;
	}

	private void removeAndUnloadTile(Tile tile, int subIndex)
	{
		ContentPage contentPage = getContentPage(tile);
		// Missing pages or empty slots are ignored. The slot is cleared first, then the view is
		// detached, the content is told it has left, and it is dropped from ready tracking so the
		// pending set cannot wait on it.
		if (contentPage != null && contentPage.content[subIndex] != null)
		{
			DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH, "%s: Unloading tile index:subIndex=%d:%d, asset: %s, article: %s", _lifecycleState, tile.index, subIndex, tile.content.uri,
					_article.getId());
			IContent content = contentPage.content[subIndex];
			contentPage.content[subIndex] = null;
			contentPage.contentCount--;
			_scrollView.removeView(content.getView());
			content.getLifecycleDelegate().onExitFar();
			content.getLifecycleDelegate().removeReadyToDisplayHandler(_contentReadyHandler);
			_pendingVisibleContent.remove(content);

			// If none are left, remove the whole tile_view.
			if (contentPage.contentCount == 0)
			{
				_loadedContent.remove(tile.index);
				if (contentPage.gapView != null)
				{
					_scrollView.removeView(contentPage.gapView);
				}
			}
			else if (contentPage.contentCount < 0)
			{
				throw new IllegalStateException("Content count is below zero. This should not happen.");
			}
		}
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		// This controller has no lifecycle delegate, so callers get UnsupportedOperationException.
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
		// The layer type is never changed, and false is returned.
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		int result = 0;

		// The estimate counts screen-sized ARGB_8888 bitmaps: six in view, two near, and zero for
		// other states or before dimensions are known.
		if (_maxDimension != null)
		{
			// Estimate based on multiples of a full-screen bitmap.
			switch (lifecycleState)
			{
				case IN_VIEW:
					result =
							_bitmapUtils.getEstimatedBitmapSizeInBytes(_maxDimension.width, _maxDimension.height, Bitmap.Config.ARGB_8888) * 6;
					break;
				case NEAR:
					result =
							_bitmapUtils.getEstimatedBitmapSizeInBytes(_maxDimension.width, _maxDimension.height, Bitmap.Config.ARGB_8888) * 2;
					break;
				default:
					break;
			}
		}

		return result;
	}

	/**
	 * Struct class to carry data for a content page with multiple sub-elements.
	 */
	private static final class ContentPage
	{
		/**
		 * content has one slot per sub-page, sized when the page is created, and contentCount
		 * counts the filled slots. gapView is null for the first tile.
		 */
		public final Tile tile;
		public int contentCount = 0;
		public final IContent[] content;
		public final View gapView;

		ContentPage(Tile tile, int entryCount, View gapView)
		{
			this.tile = tile;
			content = new IContent[entryCount];
			this.gapView = gapView;
		}
	}
}
