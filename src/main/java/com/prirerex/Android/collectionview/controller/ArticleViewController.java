/*
 * Drives one article page inside a collection view. On the main thread it decides whether the
 * article needs an update operation, a paywall, or a download and parse, or whether it can be
 * shown through a content controller from ViewControllerFactory, whose view goes into the
 * ArticleView. Signal handlers for changes to the article, authentication and entitlements, and
 * for removal of the update and download operations, repeat that decision by posting
 * _updateArticleContentRunnable to the UI thread. The two operation fields and the shared resource
 * list are changed inside blocks synchronized on the controller. Once a content controller exists,
 * lifecycle, window, memory, visibility and state-saving calls are forwarded to it.
 */
package com.prirerex.Android.collectionview.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.view.ArticleView;
import com.prirerex.Android.collectionview.view.EntityView;
import com.prirerex.Android.collectionview.view.SplashScreenView;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.placeholder.peekaboo.PeekabooManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PerformanceLogger;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Dynamic Content Controller class
 * <p/>
 * Controls the state for an individual article in a collection
 */
public class ArticleViewController extends AbstractEntityViewController
{
	/**
	 * Splash text for each state of the download operation; ACTIVE and COMPLETED share the
	 * downloading string, and states with no entry get no text from this map.
	 */
	private static final HashMap<OperationState, String> _splashScreenDownloadingTextMap = new HashMap<OperationState, String>();

	/**
	 * All injected fields are filled by the application graph inside the constructor, before the
	 * constructor first uses them.
	 */
	@Inject
	ViewControllerFactory _controllerFactory;
	@Inject
	MemoryManager _memoryManager;
	@Inject
	PurgeManager _purgeManager;
	@Inject
	PeekabooManager _peekabooManager;
	@Inject
	OperationFactory _operationFactory;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	CollectionEvents _collectionEvents;
	@Inject
	SharedResourceUtils _sharedResourceUtils;

	private final Article _article;
	private final ArticleView _articleView;
	/**
	 * Stays null until the shared resources are resolved, either from the installed manifest or
	 * from a finished download; the null check decides whether they still have to be loaded.
	 */
	private List<SharedResource> _sharedResources = null;
	private AbstractArticleContentViewController _contentController = null;
	/**
	 * MAX_VALUE is only an initial value; the constructor always overwrites it.
	 */
	private int _distanceFromFocusElement = Integer.MAX_VALUE;
	private boolean _visibleToUser = false;
	private OperationList _articleUpdateOperation = null;
	private OperationBucket _downloadAndParseOperation = null;
	/**
	 * Written by signal handlers that may run off the UI thread and read by updateArticleDisplay
	 * on the main thread, so it is volatile.
	 */
	private volatile boolean _needsArticleUpdate = true;

	/**
	 * Runs once, when the class loads, so the application context must already be available at
	 * that point.
	 */
	static
	{
		final Resources resources = MainApplication.getAppContext().getResources();
		final String downloading = resources.getString(R.string.downloading);

		_splashScreenDownloadingTextMap.put(OperationState.ACTIVE, downloading);
		_splashScreenDownloadingTextMap.put(OperationState.COMPLETED, downloading);
		_splashScreenDownloadingTextMap.put(OperationState.PAUSED, resources.getString(R.string.download_paused));
	}

	/**
	 * One shared runnable is reposted by every handler; when updateArticleDisplay reports that it
	 * created a content controller, the memory manager is told that the lifecycle windows need
	 * recomputing.
	 */
	private final Runnable _updateArticleContentRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (updateArticleDisplay())
			{
				_memoryManager.onLifecycleWindowsInvalidated();
			}
		}
	};

	/**
	 * Runs when the update operation leaves its queue. Success clears _needsArticleUpdate, so the
	 * next display pass moves on to the paywall or download branch. Failure shows the error on the
	 * splash screen.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _articleUpdateRemovedHandler = new
			Signal.Handler<Operation<OperationProgress>>()
			{
				@Override
				public void onDispatch(final Operation<OperationProgress> operation)
				{
					final OperationState state = operation.getState();

					if (state == OperationState.COMPLETED)
					{
						DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Article (%s) is updated.", _article.getId());

						_needsArticleUpdate = false;
						_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
					}
					else if (state == OperationState.FAILED)
					{
						_threadUtils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (!(getSplashScreenView() == null))
								{
									getSplashScreenView().setThrowable(operation.getThrowable());
								}
							}
						});
					}

					synchronized (ArticleViewController.this)
					{
						// Clearing the field lets updateArticleDisplay start a new update later,
						// because it only starts one while the field is null; the handler also
						// detaches itself so it cannot fire twice.
						if ((_articleUpdateOperation != null) && _articleUpdateOperation.isDone())
						{
							_articleUpdateOperation.getRemovedSignal().remove(_articleUpdateRemovedHandler);
							_articleUpdateOperation = null;
						}
					}
				}
			};
	/**
	 * Runs when the download-and-parse operation leaves its queue, and is also called directly
	 * once after registration. On success it takes ownership of the shared resources the bucket
	 * found and asks for a new display pass.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _downloadAndParseRemovedHandler = new
			Signal.Handler<Operation<OperationProgress>>()
			{
				@Override
				public void onDispatch(final Operation<OperationProgress> operation)
				{
					final OperationState state = operation.getState();

					if (state == OperationState.COMPLETED)
					{
						DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download completed: %s", DpsLog.getName
								(_article));

						DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Article (%s) is parsed and installed.",
								_article.getId());

						if (MainApplication.isPerformance())
						{
							PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD",
									"Article download for " + DpsLog.getName(_article) +
									PerformanceLogger.ENTITY_ID + _article.getEntityId());
						}

						if (!_isDestroyed)
						{
							synchronized (ArticleViewController.this)
							{
								// Only the first completion fills the list, so resources already
								// resolved in updateArticleDisplay are not replaced and their
								// purge blockers are not registered a second time.
								if (_sharedResources == null)
								{
									_sharedResources = new ArrayList<SharedResource>();

									// The cast relies on the download manager returning this
									// bucket type for article requests.
									final DynamicContentDownloadAndParseOperationBucket operationBucket =
											(DynamicContentDownloadAndParseOperationBucket) operation;
									final Map<String, SharedResource> sharedResourcesMap = operationBucket
											.getSharedResources();

									for (SharedResource sharedRes : sharedResourcesMap.values())
									{
										_sharedResources.add(sharedRes);
										// Each shared resource is kept from being purged while
										// this controller holds it; unloadController removes these
										// blockers.
										_purgeManager.registerPurgeBlocker(sharedRes, ArticleViewController.this, false);
									}
								}
								else
								{
									DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "Shared resources were not null for " +
											"article \"%s\"", _article.getId());
								}
							}

							_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
						}
					}
					else if (state == OperationState.FAILED)
					{
						DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download failed: %s", DpsLog.getName(_article));

						if (MainApplication.isPerformance())
						{
							PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD",
									"Article download for " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
						}

						_threadUtils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (!(getSplashScreenView() == null))
								{
									getSplashScreenView().setThrowable(operation.getThrowable());
								}
							}
						});
					}

					// isDone is decided inside the lock, but onFinishedDownloading runs after the
					// lock is released.
					boolean isDone = false;

					synchronized (ArticleViewController.this)
					{
						// When the handler is called directly before the operation has finished,
						// isDone() is false, so the field and the handler stay in place for the
						// real removal.
						if ((_downloadAndParseOperation != null) && _downloadAndParseOperation.isDone())
						{
							isDone = true;
							_downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
							_downloadAndParseOperation = null;
						}
					}

					if (isDone)
					{
						onFinishedDownloading();
					}
				}
			};
	/**
	 * Called by the content controller when its readiness changes, and called once directly right
	 * after the controller is created. It runs at most one time per controller, because it removes
	 * itself.
	 */
	private final Signal.Handler<Boolean> _articleContentReadyToDisplayHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(final Boolean isReady)
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// When the content is not ready but a splash screen is showing, nothing
					// happens, and the splash stays up until a later dispatch with true.
					if (isReady || (getSplashScreenView() == null))
					{
						// Marking the element ready is what makes hasFinishedLoading return true.
						getCollectionElement().setReady(true);

						DpsLog.i(DpsLogCategory.PERFORMANCE, "Article Rendered: %s", _article.getTitle());

						if (MainApplication.isPerformance())
						{
							PerformanceLogger.timeStamp("ARTICLE_RENDER",
									"Render of " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
						}

						hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);

						_collectionContext.getMeteringDwellManager().registerDisplayedElement(_collectionElement);

						_contentController.removeReadyToDisplayHandler(_articleContentReadyToDisplayHandler);

						onFinishedLoading();
					}
				}
			});
		}
	};
	/**
	 * Of all the article property changes, only accessState triggers a new display pass, because
	 * it can move the article between the paywall and the content branches.
	 */
	private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
	{
		@Override
		public void onDispatch(final List<PropertyChange<Article>> changes)
		{
			for (final PropertyChange<Article> change : changes)
			{
				if ("accessState".equals(change.getPropertyName()))
				{
					_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
				}
			}
		}
	};
	/**
	 * Reacts to sign-in changes and to authentication becoming available; both can change what the
	 * article may show.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List
			<PropertyChange<AuthenticationModel>>>()
	{
		@Override
		public void onDispatch(final List<PropertyChange<AuthenticationModel>> data)
		{
			for (final PropertyChange<AuthenticationModel> change : data)
			{
				if ("isSignedIn".equals(change.getPropertyName()))
				{
					/*
					 * Apply metrics on the collection once the user signs in.
					 */
					_collectionEvents.updateMetrics(_collectionContext.getCollection());

					/*
					 *  A signed-in user may get different content for a non-free article,
					 *  so run an update operation.
					 */
					if (_authenticationModel.isSignedIn() && (_article.getAccessState() != AccessState.FREE))
					{
						_needsArticleUpdate = true;
						_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
					}
				}
				else if ("hasAuthentication".equals(change.getPropertyName()))
				{
					// A hasAuthentication change only repeats the display decision and does not
					// force an update operation.
					_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
				}
			}
		}
	};
	/**
	 * Flags an update when any changed product id belongs to the article or to its collection.
	 * Example: data [a], article ids [b], collection ids [a]; the lists are not disjoint, so an
	 * update runs.
	 */
	private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>()
	{
		@Override
		public void onDispatch(final List<String> data)
		{
			final List<String> currentProductIds = new ArrayList<String>(_article.getProductIds());

			currentProductIds.addAll(_collectionElement.getCollection().getProductIds());

			if (!Collections.disjoint(data, currentProductIds))
			{
				_needsArticleUpdate = true;

				_collectionEvents.updateMetrics(_collectionContext.getCollection());
				_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
			}
		}
	};
	/**
	 * When previews run out and the article cannot be previewed, the running download is cancelled
	 * and the content controller is torn down and its view removed. This handler does not start a
	 * new display pass itself.
	 */
	private final Signal.Handler<Boolean> _previewsDepletedHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(final Boolean previewsDepleted)
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (previewsDepleted && !_article.canPreview())
					{
						cancelDownloadAndParse();

						if (_contentController != null)
						{
							final View contentView = _contentController.getView();

							_articleView.removeView(contentView);

							_collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

							if (_collectionElement != null)
							{
								_collectionElement.setReady(false);
							}

							_contentController.unloadController();
							_contentController = null;

							// The removed controller no longer holds memory, so the lifecycle
							// windows are recomputed.
							_memoryManager.onLifecycleWindowsInvalidated();
						}
					}
				}
			});
		}
	};

	/**
	 * @param collectionContext        Context for the collection
	 * @param collectionElement        CollectionElement this ArticleViewController controls
	 * @param article                  Article being managed by this controller
	 * @param distanceFromFocusElement Distance of this element from the focus element
	 * @param viewableElementIndex     Index of this element when viewing only elements visible to user
	 * @param visibleToUser            True if this element is visible to the user
	 * @param preventContentLoading    True if this entity should be kept from loading articles
	 * @param viewFactory              Factory for creating any referenced views
	 * @param backgroundExecutor       Executor for background operations
	 * @param threadUtils              The thread utilities class
	 * @param deviceUtils              The device utilities class
	 * @param signalFactory            Factory to create new signals
	 * @param articleViewUtils         Utilities deciding whether the article needs an update operation
	 */
	ArticleViewController(final CollectionContext collectionContext, final CollectionElement collectionElement, final
	Article article, final int distanceFromFocusElement, final int viewableElementIndex, final boolean visibleToUser, final
	boolean preventContentLoading, final ViewFactory viewFactory, final BackgroundExecutor backgroundExecutor, final
	ThreadUtils threadUtils, final DeviceUtils deviceUtils, final SignalFactory signalFactory, final
	ArticleViewUtils articleViewUtils)
	{
		// The base class receives the shared context, view, thread and signal helpers;
		// visibleToUser is kept only in this class.
		super(collectionContext, collectionElement, article, distanceFromFocusElement, viewableElementIndex, preventContentLoading,
				viewFactory, backgroundExecutor, threadUtils,
				deviceUtils, signalFactory);

		if (collectionElement == null)
		{
			throw new IllegalArgumentException("Article must not be null");
		}

		final MainApplication application = MainApplication.getApplication();

		// Injection must come before the purge, authentication and entitlement calls below,
		// because those rely on the injected fields.
		application.getApplicationGraph().inject(this);

		_article = article;
		_distanceFromFocusElement = distanceFromFocusElement;
		_visibleToUser = visibleToUser;
		_articleView = _viewFactory.createArticleView(_collectionContext.getActivity());

		// Keeps the article from being purged while this controller exists; unloadController
		// releases it.
		_purgeManager.registerPurgeBlocker(_article, this, false);

		_article.getChangedSignal().add(_articleChangeHandler);

		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

		// Overwrites the default of true with the decision from ArticleViewUtils for this article
		// and its collection.
		_needsArticleUpdate = articleViewUtils.needsUpdateOperation(_article, _collectionElement.getCollection());

		_entitlementService.getPreviewsDepletedSignal().add(_previewsDepletedHandler);
		_entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

		// The first display decision runs here, so the constructor must run on the main thread, or
		// updateArticleDisplay throws.
		updateArticleDisplay();
	}

	@Override
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		super.setMaxDimensions(maxDimensions, viewableElementIndex);

		if (_contentController != null)
		{
			// The content controller gets the value the base class stored, not the argument as
			// passed.
			_contentController.setMaxDimensions(_maxDimension, viewableElementIndex);
		}
	}

	/**
	 * Updates which implementation of article view is displayed
	 *
	 * @return true if the window lifecycle windows have been invalidated
	 */
	boolean updateArticleDisplay()
	{
		// Does nothing once a content controller exists or the controller is destroyed. Otherwise
		// it picks one path: an update operation, the paywall, creating the content controller, or
		// a download. It returns true only when a content controller was created in this call.
		boolean lifecycleWindowsInvalidated = false;

		if (!_threadUtils.isMainThread())
		{
			throw new CalledFromWrongThreadException("Must update display on main thread");
		}

		if ((_contentController == null) && !_isDestroyed)
		{
			final boolean isOnline = _networkUtils.isOnline();

			// Shell articles always need an update. A pending update while offline falls through
			// and uses whatever content is installed.
			if (_article.isShell() || (_needsArticleUpdate && isOnline))
			{
				// Only one update operation runs at a time; its removal handler clears the field
				// and asks for another display pass.
				if (_articleUpdateOperation == null)
				{
					showSplashScreen(true);

					_collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

					_articleUpdateOperation = _operationFactory.createDynamicContentUpdateOperationList(_article,
							_collectionElement.getCollection());

					if (getSplashScreenView() != null)
					{
						getSplashScreenView().setOperation(_articleUpdateOperation, null);
					}

					_articleUpdateOperation.getRemovedSignal().add(_articleUpdateRemovedHandler);

					try
					{
						// The operation runs on the background executor, and its removal handler
						// reports the result.
						_articleUpdateOperation.start(_backgroundExecutor);
					}
					catch (final Operation.DoubleStartException dse)
					{
						DpsLog.wtf(DpsLogCategory.ARTICLE_UPDATE, dse, "We just created this Operation, it should not " +
								"be " + "possible to " +
								"double " +
								"start it.");
					}
				}
			}
			else
			{
				final AccessState accessState = _article.getAccessState();

				// The paywall is shown only when neither the collection nor the article is
				// entitled (offline status is passed to both) and the article is PROTECTED, or
				// METERED and not previewable. Example: METERED, canPreview false, nothing
				// entitled gives the paywall; a FREE article never does.
				if (!_collectionElement.getCollection().isEntitled(!_networkUtils.isOnline()) && !_article.isEntitled
						(!_networkUtils.isOnline())
						&& (accessState == AccessState.PROTECTED || (accessState == AccessState.METERED && !_article
						.canPreview())))
				{
					showPaywall();
					_collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
				}
				else
				{
					hidePaywall();

					final ManifestJsonDescriptor manifest = _article.getManifestJson();
					// Installed here also requires the shared resource objects to be downloaded,
					// not only the article itself.
					boolean isInstalled = _article.isInstalled() && _article.isDownloaded(DynamicContent.DownloadPart
							.SHARED_RESOURCE_OBJECTS);

					// Content must be installed and parsed, with a manifest unless the article is sideloaded.
					boolean contentReadyToLoad = isInstalled && (manifest != null || _article.isSideloaded())
							&& _article.isParsed();

					// While content loading is prevented, ready content is not turned into a
					// controller, and nothing is downloaded either.
					if (contentReadyToLoad && !_preventContentLoading)
					{
						synchronized (this)
						{
							// The resource list is built at most once per controller, under the
							// same lock the download handler uses.
							if (_sharedResources == null)
							{
								if (_article.isSideloaded())
								{
									// Just set to an empty array for sideloads
									_sharedResources = new ArrayList<SharedResource>();
								}
								else
								{
									_sharedResources = _sharedResourceUtils.getInstalledSharedResources
											(manifest, this, isOnline,
													_purgeManager);

									// A null result means the manifest's shared resources are not
									// all available, so the article counts as not installed and
									// goes down the download path.
									if (_sharedResources == null)
									{
										isInstalled = false;
										contentReadyToLoad = false;
									}
								}
							}
						}

						if (contentReadyToLoad)
						{
							final DynamicContentContext contentContext = new DynamicContentContext
									(_collectionElement,
											_article,
									_sharedResources);

							// The factory decides which content controller implementation to use;
							// the splash call below depends on that choice.
							_contentController = _controllerFactory.createArticleContentViewController
									(_collectionContext,
											contentContext, _distanceFromFocusElement, _visibleToUser);

							// Only HTML content controllers get showSplashScreen(false); other
							// implementations keep the splash state they already have.
							if (_contentController instanceof HtmlArticleContentViewController)
							{
								showSplashScreen(false);
							}

							// The handler is registered first and then called directly with the
							// current readiness, so content that is already ready is handled at
							// once and none is missed.
							_contentController.addReadyToDisplayHandler(_articleContentReadyToDisplayHandler);

							_articleContentReadyToDisplayHandler.onDispatch(_contentController.isReadyToDisplay());

							_contentController.setMaxDimensions(_maxDimension, getViewableElementIndex());
							_articleView.addView(_contentController.getView(), 0);

							// Notify the window manager that the lifecycle windows are considered invalid.
							// Although we do not know the memory estimates that change, we now have article
							// controllers which have memory.
							lifecycleWindowsInvalidated = true;

							// Notify listeners that we have finished the layout, on a later pass of the UI thread
							// so that the layout of the parents of our view can complete first.
							_threadUtils.postOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									_finishedLayoutSignal.dispatch(ArticleViewController.this);
								}
							}, 0L, true);
						}
					}

					// When content is not ready, the splash is shown only if the article is not
					// installed. A download is requested in both cases; downloadAndParseArticle
					// itself does nothing while loading is prevented.
					if (!contentReadyToLoad)
					{
						if (!isInstalled)
						{
							showSplashScreen(true);
						}

						downloadAndParseArticle();
					}
				}
			}
		}

		return lifecycleWindowsInvalidated;
	}

	/**
	 * Performs download and parse for the article, performed only if preventContentLoading is false
	 */
	private void downloadAndParseArticle()
	{
		// Nothing happens while content loading is prevented; setPreventContentLoading asks for a
		// new display pass when that ends.
		if (!_preventContentLoading)
		{
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download started: %s", DpsLog.getName(_article));

			if (MainApplication.isPerformance())
			{
				PerformanceLogger.startTimeStamp("ARTICLE_DOWNLOAD",
						"Article download for " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID
						+ _article.getEntityId());
			}

			synchronized (this)
			{
				// Only one download request is kept at a time; the removal handler or
				// cancelDownloadAndParse clears the field.
				if (_downloadAndParseOperation == null)
				{
					// The download manager's result is cast to OperationBucket; the removal
					// handler later casts it further to the download-and-parse bucket.
					_downloadAndParseOperation = (OperationBucket) _collectionContext.getCollectionDownloadManager()
							.requestArticleDownload(_collectionContext.getCollection(),
									_collectionElement, _article,
									getViewableElementIndex(), false);
					_collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

					if (getSplashScreenView() != null)
					{
						getSplashScreenView().setOperation(_downloadAndParseOperation, _splashScreenDownloadingTextMap);
					}

					_downloadAndParseOperation.getRemovedSignal().add(_downloadAndParseRemovedHandler);

					// The operation may already be finished and removed before the handler was added,
					// so dispatch to the handler directly once.
					_downloadAndParseRemovedHandler.onDispatch(_downloadAndParseOperation);
				}
			}
		}
	}

	/**
	 * The handler is removed before cancelling, so the removal caused by the cancel does not run
	 * the completion logic. Requests that are already done are only dropped, not cancelled.
	 */
	private void cancelDownloadAndParse()
	{
		synchronized (this)
		{
			if (_downloadAndParseOperation != null)
			{
				_downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);

				if (!_downloadAndParseOperation.isDone())
				{
					_collectionContext.getCollectionDownloadManager().cancelDownloadRequest(_collectionElement);
				}

				_downloadAndParseOperation = null;
			}
		}
	}

	@Override
	public void unloadController()
	{
		// The base unload runs first. Then the signal handlers are detached so no later dispatch
		// posts work for an unloaded controller.
		super.unloadController();

		_article.getChangedSignal().remove(_articleChangeHandler);
		_authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
		_entitlementService.getPreviewsDepletedSignal().remove(_previewsDepletedHandler);
		_entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);

		_collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

		cancelDownloadAndParse();

		if (_contentController != null)
		{
			_contentController.unloadController();
		}

		// Releases the article blocker registered in the constructor, then every shared resource
		// blocker, under the lock that guards the list.
		_purgeManager.unregisterPurgeBlocker(_article, this, false, true);

		synchronized (this)
		{
			if (_sharedResources != null)
			{
				for (final SharedResource sharedRes : _sharedResources)
				{
					_purgeManager.unregisterPurgeBlocker(sharedRes, this, false, true);
				}

				_sharedResources = null;
			}
		}
	}

	/**
	 * Stores the distance and visibility for controllers created later. When no content controller
	 * exists yet, it asks for a new display pass instead of forwarding.
	 */
	@Override
	void setDistanceFromFocusCollectionElement(int d, boolean visibleToUser)
	{
		super.setDistanceFromFocusCollectionElement(d, visibleToUser);

		_distanceFromFocusElement = d;
		_visibleToUser = visibleToUser;

		if (_contentController != null)
		{
			_contentController.setDistanceFromFocusArticle(d, visibleToUser);
		}
		else
		{
			_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
		}
	}

	@Override
	public void setFragmentAdded(final boolean isAdded)
	{
		super.setFragmentAdded(isAdded);

		if (_contentController != null)
		{
			_contentController.setFragmentAdded(isAdded);
		}
	}

	@Override
	void updateFlattenedArticlePosition(int d)
	{
		// Only horizontal articles away from the focus are positioned. Example: d = -2 gives
		// ArticleBoundary.LAST, d = 3 gives FIRST, and d = 0 leaves the article untouched.
		if (d != 0)
		{
			// Articles before the current entity are positioned at their last page, those after it at their first
			if (_article.getLayoutPolicy() == LayoutType.HORIZONTAL)
			{
				final NavigationController nc = _collectionContext.getNavigationController();
				final NavigationController.ArticleBoundary boundary = d < 0 ? NavigationController.ArticleBoundary
						.LAST : NavigationController.ArticleBoundary.FIRST;

				nc.setArticlePosition(_collectionElement, boundary);
			}
		}
	}

	@Override
	void setImmediateVisibility(boolean visibility)
	{
		super.setImmediateVisibility(visibility);

		// Forwards only real changes, so repeating the same visibility does not reach the content
		// controller.
		if (_visibleToUser != visibility)
		{
			_visibleToUser = visibility;

			if (_contentController != null)
			{
				_contentController.setImmediateVisibility(visibility);
			}
		}
	}

	@Override
	void onLifecycleUpdateStarting()
	{
		// Give the controller content a hint that the working set may change soon.
		if (_contentController != null)
		{
			_contentController.onLifecycleUpdateStarting();
		}
	}

	@Override
	void updateWindowSize(final WindowSize windowSize)
	{
		// Without a content controller the element still uses one vertical slice, so the window
		// size accounting stays consistent.
		if (_contentController == null)
		{
			windowSize.consumeVerticalSlice();
		}
		else
		{
			_contentController.updateWindowSize(windowSize);
		}
	}


	@Override
	boolean addMemoryEstimate(final WindowLocation windowLocation)
	{
		boolean needsMoreMemoryEstimates = true;

		// Without a content controller this always reports that more memory estimates are needed.
		if (_contentController == null)
		{
			needsMoreMemoryEstimates = true;
		}
		else
		{
			needsMoreMemoryEstimates = _contentController.addMemoryEstimate(windowLocation);
		}

		return needsMoreMemoryEstimates;
	}

	@Override
	void setContentLifecycle(final WindowLocation windowLocation, final IContentLifecycle.LifecycleState
			lifecycleState)
	{
		if (_contentController != null)
		{
			_contentController.setContentLifecycle(windowLocation, lifecycleState);
		}
	}

	@Override
	boolean hasFinishedDownloading()
	{
		// Downloading counts as finished once a content controller exists, which needs the content
		// to be installed and parsed.
		return _contentController != null;
	}

	/**
	 * @see AbstractEntityViewController#hasFinishedLoading()
	 */
	@Override
	boolean hasFinishedLoading()
	{
		// The ready flag is set by the ready-to-display handler and cleared by the
		// previews-depleted handler.
		if ((_collectionElement != null) && _collectionElement.isReady())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	void setPreventContentLoading(boolean preventContentLoading)
	{
		final boolean oldValue = _preventContentLoading;

		super.setPreventContentLoading(preventContentLoading);

		// A new display pass is posted only when loading changes from prevented to allowed; the
		// other changes only update the stored flag.
		if (oldValue && !preventContentLoading)
		{
			_threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
		}
	}

	@Override
	protected String getSplashScreenTitle()
	{
		return _article.getTitle();
	}

	@Override
	protected String getPaywallTitle()
	{
		return _article.getTitle();
	}

	@Override
	protected String getAuthor()
	{
		return _article.getAuthor();
	}

	@Override
	public void setArticleScaleToDefault()
	{
		if (_contentController != null)
		{
			_contentController.setContentScaleToDefault();
		}
	}

	@Override
	public EntityView getView()
	{
		return _articleView;
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		// The content controller's state is nested under content_controller_state, and a Bundle is
		// created when the base class returns null.
		Bundle saveState = super.onSaveInstanceState();

		if (_contentController != null)
		{
			if (saveState == null)
			{
				saveState = new Bundle();
			}

			saveState.putBundle("content_controller_state", _contentController.onSaveInstanceState());
		}

		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "ArticleViewController(%x).onSaveInstanceState(%x)", hashCode(),
				saveState != null ? saveState.hashCode() : 0);

		return saveState;
	}

	@Override
	public void onRestoreInstanceState(final Bundle outState)
	{
		super.onRestoreInstanceState(outState);

		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "ArticleViewController(%x).onRestoreInstanceState(%x)", hashCode(),
				outState
						!= null ? outState.hashCode() : 0);

		// Nested state is restored only if a content controller already exists; otherwise it is
		// not applied.
		if (_contentController != null && outState != null)
		{
			_contentController.onRestoreInstanceState(outState.getBundle("content_controller_state"));
		}
	}
}
