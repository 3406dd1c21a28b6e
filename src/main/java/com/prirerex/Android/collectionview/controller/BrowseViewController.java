package com.prirerex.Android.collectionview.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.browseview.BrowseViewLayoutManager;
import com.prirerex.Android.browseview.CardAdapter;
import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.browseview.view.CardView;
import com.prirerex.Android.browseview.view.HtmlCardView;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.view.DpsSwipeRefreshView;
import com.prirerex.Android.collectionview.view.EntityView;
import com.prirerex.Android.collectionview.view.SplashScreenView;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.glide.DpsGlideUrl;
import com.prirerex.Android.model.CardMatrix;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.ScrollPosition;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the browse page of one collection: its cards (a BrowseView fed by a CardAdapter over
 * the collection's CardMatrix), its background image, pull-to-refresh, loading more cards at the
 * end of the page and, for the top-level content, the update pill.
 */
public class BrowseViewController extends AbstractEntityViewController
{
	private final SettingsService _settingsService;
	private final NetworkUtils _networkUtils;
	private final CollectionEvents _collectionEvents;

	private final EntityView _view;
	private final DpsSwipeRefreshView _swipeRefreshView;
	private final BrowseView _browseView;
	private final ImageView _backgroundView;
	private final BrowseViewLayoutManager _layoutManager;

	private Collection _collection = null;
	private CardAdapter _adapter = null;
	private boolean _isOnFocus = false;
	private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);
	private final AtomicBoolean _isRefreshRequested = new AtomicBoolean(false);

	/**
	 * The arguments follow ViewControllerFactory's call; the analytics, search, pinning and
	 * authentication services are taken for the factory's sake and the injected ones are used.
	 */
	BrowseViewController(final CollectionContext collectionContext, final CollectionElement collectionElement,
						 final int collectionElementIndex, final int lastFocusIndex, final boolean preventDownloads,
						 final ThreadUtils threadUtils, final BackgroundExecutor executor,
						 final SettingsService settingsService, final DeviceUtils deviceUtils,
						 final ViewFactory viewFactory, final NetworkUtils networkUtils,
						 final CollectionEvents collectionEvents, final ArticleEvents articleEvents,
						 final BannerEvents bannerEvents, final SignalFactory signalFactory,
						 final PurgeManager purgeManager, final AuthenticationModel authenticationModel,
						 final SearchEvents searchEvents, final PinManager pinManager,
						 final ChromeCustomization chromeCustomization)
	{
		super(collectionContext, collectionElement, collectionElement.getContentElement(), collectionElementIndex,
				lastFocusIndex, preventDownloads, viewFactory, executor, threadUtils, deviceUtils, signalFactory);

		// Injection must come before the update pill is evaluated; it reads injected fields.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_settingsService = settingsService;
		_networkUtils = networkUtils;
		_collectionEvents = collectionEvents;

		_view = _viewFactory.createBrowseView(collectionContext.getActivity());
		_backgroundView = (ImageView) _view.findViewById(R.id.browse_background);
		_swipeRefreshView = (DpsSwipeRefreshView) _view.findViewById(R.id.browse_swipe_refresh);
		_swipeRefreshView.setOnRefreshListener(_refreshListener);
		_browseView = (BrowseView) _view.findViewById(R.id.browse_view);
		_layoutManager = new BrowseViewLayoutManager(_browseView, _loadMoreListener);
		_browseView.setLayoutManager(_layoutManager);
		_browseView.addOnChildAttachStateChangeListener(_childAttachStateListener);

		// A collection element is unversioned: a newer version of the collection, or the full
		// version of a shell, arrives as the reference's new current version.
		if (!collectionElement.isVersioned())
		{
			collectionElement.getUnversionedReference().getChangedSignal().add(_referenceChangeHandler);
		}

		// The update pill of the top-level content follows the publication and the top-level
		// collection.
		if (isTopLevelPage())
		{
			_collectionContext.getPublication().getChangedSignal().add(_publicationCanUpdateChangeHandler);
			_collectionContext.getDrawerCollectionElement().getUnversionedReference().getChangedSignal()
							  .add(_tlcCanUpdateChangeHandler);
			updateUpdatePill();
		}

		bindCollection((Collection) collectionElement.getContentElement());
	}

	/**
	 * Shows the given collection: a shell is fetched first (the splash screen shows meanwhile);
	 * otherwise its card matrix gets a new adapter when it differs from the one shown.
	 */
	private void bindCollection(final Collection collection)
	{
		if (_isDestroyed)
		{
			return;
		}

		if (collection != _collection)
		{
			if (_collection != null)
			{
				_collection.getChangedSignal().remove(_collectionChangeHandler);
			}
			_collection = collection;
			setContentElement(collection);
			_collection.getChangedSignal().add(_collectionChangeHandler);
		}

		if (collection.isShell())
		{
			showSplashScreen(true);
			// Search collections are never update-checked: their results come by refreshing them,
			// and the splash screen tells when there are none.
			if (collection.isSearch())
			{
				getSplashScreenView().setOperation(collection.refresh(), null);
			}
			else
			{
				refresh();
			}
			return;
		}

		final CardMatrix matrix = collection.getMatrix();
		if (matrix == null)
		{
			// Waits for the "cardMatrix" change, which comes once elements and layout are there.
			showSplashScreen(true);
			final ISignalingPagedChunk chunk = collection.getLeadingChunk();
			if (chunk == null || chunk.isEmpty())
			{
				loadElements(collection);
			}
			return;
		}

		if (_adapter == null || _adapter.getCardMatrix() != matrix || _adapter.getCollection() != collection)
		{
			DpsLog.d(DpsLogCategory.BROWSE_VIEW, "BrowseViewController(%x) shows %d cards of %s", hashCode(),
					matrix.getCount(), collection.getName());
			if (_adapter != null)
			{
				_adapter.destroyAdapter();
			}
			_adapter = new CardAdapter(matrix, _collectionContext, _collectionElement, collection, _threadUtils,
					_viewFactory);
			_browseView.setAdapter(_adapter);
			showBackground(collection);
			restoreScrollPosition(matrix);

			hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
			onFinishedDownloading();
			waitForCards(_browseView.getReadyLatch());
		}
		updateHasMore();
	}

	/**
	 * A collection below the top level comes without its elements: refreshing it loads its first
	 * page, and the page is bound again once that has succeeded.
	 */
	private void loadElements(final Collection collection)
	{
		_backgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final Operation<?> operation = collection.refresh();
					operation.waitForCompletion();
					if (operation.getState() == OperationState.COMPLETED)
					{
						_threadUtils.runOnUiThread(_rebindRunnable);
					}
				}
				catch (OperationException | InterruptedException e)
				{
					DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "Could not load the elements of %s", collection.getName());
				}
			}
		});
	}

	private void showBackground(final Collection collection)
	{
		final Layout layout = collection.getLayout();
		_view.setBackgroundColor(layout.getBackgroundColor());
		if (!layout.useBackgroundImage() || collection.getBackgroundHref() == null)
		{
			_backgroundView.setVisibility(View.GONE);
			return;
		}

		// Loaded through DpsGlideUrl like the cards, so a pinned copy is looked for first.
		_backgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final String url = _settingsService.createDeliveryUrl(collection.getSelfHref(),
							collection.getBackgroundHref());
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!_isDestroyed && !_collectionContext.getActivity().isDestroyed())
							{
								_backgroundView.setVisibility(View.VISIBLE);
								Glide.with(_collectionContext.getActivity())
									 .load(new DpsGlideUrl(collection, null, url, null))
									 .centerCrop()
									 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
									 .into(_backgroundView);
							}
						}
					});
				}
				catch (IOException e)
				{
					DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to create the background url of %s", collection.getName());
				}
			}
		});
	}

	/**
	 * Scrolls to the card that was opened last from this page, if any.
	 */
	private void restoreScrollPosition(final CardMatrix matrix)
	{
		final ScrollPosition scrollPosition = _collectionElement.getScrollPosition();
		if (scrollPosition instanceof CollectionScrollPosition)
		{
			final String focusName = ((CollectionScrollPosition) scrollPosition).getFocusEntityName();
			for (int i = 0; focusName != null && i < matrix.getCount(); i++)
			{
				if (focusName.equals(matrix.get(i).getContentElement().getName()))
				{
					_layoutManager.scrollToPosition(i);
					break;
				}
			}
		}
	}

	/**
	 * Once the card templates are distilled (the BrowseView's latch), the page has its layout; it
	 * has finished loading when every card laid out then has its image or banner.
	 */
	private void waitForCards(final CountDownLatch readyLatch)
	{
		_backgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					readyLatch.await();
				}
				catch (InterruptedException e)
				{
					return;
				}
				_threadUtils.postOnUiThread(_cardsLaidOutRunnable, 0, true);
			}
		});
	}

	private final Runnable _cardsLaidOutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (_isDestroyed)
			{
				return;
			}
			_finishedLayoutSignal.dispatch(BrowseViewController.this);
			for (int i = 0; i < _browseView.getChildCount(); i++)
			{
				final View child = _browseView.getChildAt(i);
				if (child instanceof CardView && !((CardView) child).isDownloadDone())
				{
					((CardView) child).setCardViewListener(_cardViewListener);
				}
			}
			checkCardsDone();
		}
	};

	private final CardView.CardViewListener _cardViewListener = new CardView.CardViewListener()
	{
		@Override
		public void onDownloadDone()
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					checkCardsDone();
				}
			});
		}
	};

	private void checkCardsDone()
	{
		if (_isDestroyed || _collectionElement.isReady())
		{
			return;
		}
		for (int i = 0; i < _browseView.getChildCount(); i++)
		{
			final View child = _browseView.getChildAt(i);
			if (child instanceof CardView && !((CardView) child).isDownloadDone())
			{
				return;
			}
		}
		_collectionElement.setReady(true);
		onFinishedLoading();
	}

	private void updateHasMore()
	{
		final ISignalingPagedChunk chunk = _collection.getLeadingChunk();
		_layoutManager.setHasMore(chunk != null && !chunk.isComplete());
	}

	/**
	 * Loads the next page of elements when the end of the cards is shown; the collection adds
	 * their cards to the matrix, and the adapter shows them. One load runs at a time.
	 */
	private final BrowseViewLayoutManager.LoadMoreListener _loadMoreListener = new BrowseViewLayoutManager.LoadMoreListener()
	{
		@Override
		public void onLoadMoreShown()
		{
			final Collection collection = _collection;
			final ISignalingPagedChunk chunk = collection == null ? null : collection.getLeadingChunk();
			if (chunk == null || chunk.isComplete() || _preventContentLoading || !_isLoadMoreRequested.compareAndSet(false, true))
			{
				return;
			}
			_backgroundExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					final Operation<?> operation = collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
					try
					{
						if (operation != null)
						{
							operation.waitForCompletion();
						}
					}
					catch (OperationException e)
					{
						DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "Load more operation failed for %s", collection.getName());
					}
					catch (InterruptedException e)
					{
						DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "Load more operation interrupted for %s", collection.getName());
					}
					finally
					{
						_isLoadMoreRequested.set(false);
						_threadUtils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (!_isDestroyed && _collection == collection)
								{
									updateHasMore();
								}
							}
						});
					}
				}
			});
		}
	};

	/**
	 * Pull-to-refresh: checks the collection for a newer version. A shell becomes its full
	 * version at once; otherwise a newer version of the top-level content is offered by the
	 * update pill, and one of any other collection is applied.
	 */
	private final DpsSwipeRefreshView.OnDpsRefreshListener _refreshListener = new DpsSwipeRefreshView.OnDpsRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			refresh();
		}

		@Override
		public void refreshUiShown()
		{
		}

		@Override
		public void refreshUiHidden()
		{
		}
	};

	private void refresh()
	{
		if (_collectionElement.isVersioned() || !_isRefreshRequested.compareAndSet(false, true))
		{
			_swipeRefreshView.setRefreshing(_isRefreshRequested.get());
			return;
		}
		final UnversionedReference<ContentElement> reference = _collectionElement.getUnversionedReference();
		final boolean isTopLevel = _collectionElement == _collectionContext.getDrawerCollectionElement();
		final boolean isShell = _collection != null && _collection.isShell();
		_backgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Operation<?> operation = null;
				try
				{
					if (_networkUtils.isOnline())
					{
						operation = reference.checkForUpdate(isTopLevel, false);
						operation.waitForCompletion();
					}
				}
				catch (OperationException e)
				{
					DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "Refresh failed for %s", reference.getEntityId());
				}
				catch (InterruptedException e)
				{
					DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "Refresh interrupted for %s", reference.getEntityId());
				}
				finally
				{
					_isRefreshRequested.set(false);
					if (operation != null && operation.getState() == OperationState.COMPLETED && (!isTopLevel || isShell))
					{
						reference.update(false);
					}
					updateUpdatePill();
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							_swipeRefreshView.setRefreshing(false);
						}
					});
				}
			}
		});
	}

	/**
	 * A new current version of the collection is shown in place of the old one.
	 */
	private final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _referenceChangeHandler =
			new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>()
			{
				@Override
				public void onDispatch(final List<PropertyChange<UnversionedReference<ContentElement>>> changes)
				{
					for (final PropertyChange<UnversionedReference<ContentElement>> change : changes)
					{
						if ("currentVersion".equals(change.getPropertyName()))
						{
							_threadUtils.runOnUiThread(_rebindRunnable);
						}
					}
				}
			};

	/**
	 * The matrix is (re)built once the collection has its first page and layout.
	 */
	private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangeHandler =
			new Signal.Handler<List<PropertyChange<Collection>>>()
			{
				@Override
				public void onDispatch(final List<PropertyChange<Collection>> changes)
				{
					for (final PropertyChange<Collection> change : changes)
					{
						if ("cardMatrix".equals(change.getPropertyName()))
						{
							_threadUtils.runOnUiThread(_rebindRunnable);
						}
					}
				}
			};

	private final Runnable _rebindRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			final ContentElement<?> current = _collectionElement.getContentElement();
			if (current instanceof Collection)
			{
				bindCollection((Collection) current);
			}
		}
	};

	/**
	 * HTML banners are told whether the page is in focus as they come on screen.
	 */
	private final RecyclerView.OnChildAttachStateChangeListener _childAttachStateListener =
			new RecyclerView.OnChildAttachStateChangeListener()
			{
				@Override
				public void onChildViewAttachedToWindow(View view)
				{
					if (view instanceof HtmlCardView)
					{
						((HtmlCardView) view).setOnFocus(_browseView.getIsOnFocus());
					}
				}

				@Override
				public void onChildViewDetachedFromWindow(View view)
				{
					if (view instanceof HtmlCardView)
					{
						((HtmlCardView) view).setOnFocus(false);
					}
				}
			};

	@Override
	void setContentLifecycle(final WindowLocation location, final IContentLifecycle.LifecycleState lifecycleState)
	{
		final boolean isOnFocus = location == WindowLocation.IN_VIEW && lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW;
		if (isOnFocus != _isOnFocus)
		{
			_isOnFocus = isOnFocus;
			_browseView.setIsOnFocus(isOnFocus);
			for (int i = 0; i < _browseView.getChildCount(); i++)
			{
				final View child = _browseView.getChildAt(i);
				if (child instanceof HtmlCardView)
				{
					((HtmlCardView) child).setOnFocus(isOnFocus);
				}
			}
			if (isOnFocus)
			{
				_collectionEvents.trackOpen(_collectionElement, _collectionContext);
				_collectionEvents.trackView(_collectionElement, _collectionContext);
			}
		}
	}

	/**
	 * A page of the top-level context, or the top-level collection's own browse page, which a
	 * local collection holds at the start.
	 */
	private boolean isTopLevelPage()
	{
		return _collectionContext.isTopLevelElement() || _collectionElement == _collectionContext.getDrawerCollectionElement();
	}

	@Override
	protected boolean hasAppliableUpdate()
	{
		return isTopLevelPage() && (_collectionContext.getPublication().canUpdate()
				|| _collectionContext.getDrawerCollectionElement().canUpdate());
	}

	@Override
	boolean hasFinishedDownloading()
	{
		return _adapter != null;
	}

	@Override
	boolean hasFinishedLoading()
	{
		return _collectionElement.isReady();
	}

	@Override
	public EntityView getView()
	{
		return _view;
	}

	@Override
	protected String getSplashScreenTitle()
	{
		return _collection == null ? null : _collection.getTitle();
	}

	@Override
	public void unloadController()
	{
		super.unloadController();

		if (!_collectionElement.isVersioned())
		{
			_collectionElement.getUnversionedReference().getChangedSignal().remove(_referenceChangeHandler);
		}
		if (isTopLevelPage())
		{
			_collectionContext.getPublication().getChangedSignal().remove(_publicationCanUpdateChangeHandler);
			_collectionContext.getDrawerCollectionElement().getUnversionedReference().getChangedSignal()
							  .remove(_tlcCanUpdateChangeHandler);
		}
		if (_collection != null)
		{
			_collection.getChangedSignal().remove(_collectionChangeHandler);
		}
		_browseView.removeOnChildAttachStateChangeListener(_childAttachStateListener);
		// Releases the adapter and the cached banner web views.
		_browseView.unload();
	}
}
