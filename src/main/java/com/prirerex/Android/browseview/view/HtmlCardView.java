/*
 * Displays a dynamic banner card in a browse view as an HTML web view, sized and placed from a
 * distilled card template. On attach it checks that the banner is installed and parsed, resolves
 * the installed shared resources its manifest lists, then reuses or creates a cached web view.
 * Otherwise it requests one banner download whose completion reruns the display on the UI thread.
 * Shared resource reference signals trigger a re-download or a reload, purge blockers keep the
 * banner and its shared resources held while shown, and the lock on this instance guards the
 * pending download creator.
 */
package com.prirerex.Android.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.OperationTaskType;
import com.prirerex.Android.operation.download.DynamicBannerDownloadOperationCreator;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.operation.update.SharedResourceUpdateCheckOperationCreator;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.ViewUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class HtmlCardView extends CardView implements HasOnGestureListener {
	/**
	 * Filled by the application graph in the constructor; none of these may be used before that
	 * call.
	 */
	@Inject OperationManager _operationManager;
	@Inject OperationFactory _operationFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject ThreadUtils _threadUtils;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject NetworkUtils _networkUtils;
	@Inject ViewUtils _viewUtils;

	/**
	 * Null whenever no web view is shown; several methods treat null as the signal to build the
	 * display again.
	 */
	private HtmlCardWebView _webView;
	/**
	 * Remembered even while there is no web view, so addWebView can mark a newly created web view
	 * as in view.
	 */
	private boolean _isOnFocus = false;
	private BrowseView _browseView = null;

	private DynamicBanner _dynamicBanner = null;
	private CollectionElement _collectionElement = null;
	/**
	 * Non-null while a banner download is pending; read and written under the lock on this
	 * instance so that at most one download is requested at a time.
	 */
	private DynamicBannerDownloadOperationCreator _dynamicBannerOperationCreator = null;
	private OnGestureListener _gestureListener;
	/**
	 * Null means not yet resolved, while an empty list is a valid resolved state; whenever it is
	 * non-null, _unversionedSharedResources is also set, which clearSharedResources relies on.
	 */
	private List<SharedResource> _sharedResources = null;
	private List<UnversionedReference<SharedResource>> _unversionedSharedResources = null;

	/**
	 * Posted so that requestLayout runs on this view's thread even if the distillation signal
	 * fires elsewhere; the next pass then measures with the finished template.
	 */
	private final Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {

		@Override
		public void onDispatch(Void data) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	};

	/**
	 * Reacts to changes on the shared resource references: tryAutoUpdate becoming true starts a
	 * banner download, and a new currentVersion reloads the view with that version.
	 */
	private final Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>> _referenceChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>>() {
		@Override
		public void onDispatch(List<PropertyChange<UnversionedReference<SharedResource>>> changes) {
			for (PropertyChange<UnversionedReference<SharedResource>> change : changes) {
				if ("tryAutoUpdate".equals(change.getPropertyName()) && ((Boolean) change.getNewValue()).booleanValue()) {
					DpsLog.d(DpsLogCategory.CARD_VIEW,
							"[%x] Detected that a shared resource update is available for our banner. Downloading new version.", HtmlCardView.this.hashCode());
					downloadAndParseBanner();
				} else if ("currentVersion".equals(change.getPropertyName())) {
					DpsLog.d(DpsLogCategory.CARD_VIEW,
							"[%x] Detected that a shared resource update was downloaded for our banner. Unloading view to display new version.", HtmlCardView.this.hashCode());
					if (!((SharedResource) change.getNewValue()).isInstalled()) {
						DpsLog.e(DpsLogCategory.CARD_VIEW, "[%x] New version of the banner's shared resource is not installed. This should not happen.", HtmlCardView.this.hashCode());
						// Stops processing the remaining changes in this dispatch, not only the
						// current one.
						break;
					}
					// View removal and redisplay must happen on the UI thread, while the signal
					// may dispatch from another one.
					_threadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_webView != null) {
								DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] We're displaying an old version of the banner. Removing view so that we can show the new version.",
										HtmlCardView.this.hashCode());
								removeAllViews();
								_webView = null;
							}
							// Dropping the resolved list forces downloadAndDisplayDynamicBanner to
							// resolve the shared resources again and pick up the new version;
							// false keeps that lookup from requesting further updates.
							clearSharedResources();
							downloadAndDisplayDynamicBanner(false);
						}
					});
				}
			}
		}

	};

	public HtmlCardView(BrowseView browseView) {
		super(browseView.getContext());
		_browseView = browseView;
		// Injection runs first so the fields are ready; the layout params must be RecyclerView
		// ones because updateTemplateProperties casts to that type.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
		_gestureListener = new OnGestureListener.SimpleOnGestureListener();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super is not called: only the web view is positioned, into the rectangle of the
		// template's metadata group, and nothing is placed until the template is initialized.
		if (_distilledTemplate.initialized && _webView != null) {
			// Lay out the webview ourselves within the template's metadata group
			_webView.getView().layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top, _distilledTemplate.metadataGroup.right,
					_distilledTemplate.metadataGroup.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an initialized template the size is forced to exactly its width and height, so a
		// 300 by 250 template measures 300x250 whatever the parent offers. Otherwise the parent's
		// specs are used, and the refresh handler is registered once on distillationComplete so
		// that layout is requested again when the template is ready.
		if (_distilledTemplate.initialized) {
			updateTemplateProperties();
			super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
		} else {
			_distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
		// Compared by reference, so setting the same template object again does no work.
		if (distilledTemplate != _distilledTemplate) {
			_distilledTemplate = distilledTemplate;
			updateTemplateProperties();
		}
	}

	private void updateTemplateProperties() {
		// Applies margins and background only once distillation has filled them; onMeasure calls
		// this again after initialization.
		if (_distilledTemplate.initialized) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
			lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop, _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
			setLayoutParams(lp);
			setBackgroundColor(_distilledTemplate.backgroundColor);
		}
	}

	@Override
	public void setCard(Card card) {
		// Captured before super.setCard so the old banner can be compared and released afterwards.
		DynamicBanner previousDynamicBanner = _dynamicBanner;
		super.setCard(card);

		if (card != null) {
			// The card's content element must be a DynamicBanner; any other type throws
			// ClassCastException here.
			_dynamicBanner = (DynamicBanner) card.getContentElement();
			_collectionElement = card.getCollectionElement();
			_purgeManager.registerPurgeBlocker(_dynamicBanner, this, false);
		} else {
			_dynamicBanner = null;
			_collectionElement = null;
		}

		// The web view is dropped on every setCard, even for the same card; the copy cached in the
		// browse view lets the next display reuse it.
		if (_webView != null) {
			removeAllViews();
			_webView = null;
		}

		// Only cancel operations and clear shared resources when the dynamic
		// banner itself has changed.
		boolean cardChanged = previousDynamicBanner != null && previousDynamicBanner != _dynamicBanner;
		if (cardChanged) {
			// Uses the same lock as downloadAndParseBanner, so a completion handler cannot clear
			// the creator between the null check and the cancel.
			synchronized (this) {
				if (_dynamicBannerOperationCreator != null) {
					_operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator);
					_dynamicBannerOperationCreator.unregisterRemovedHandler();
					_dynamicBannerOperationCreator = null;
				}
			}

			// Releases the old banner's purge blocker only after its download has been cancelled.
			_purgeManager.unregisterPurgeBlocker(previousDynamicBanner, this, false, true);
			clearSharedResources();
		}

	}

	/**
	 * Unsubscribes from every reference signal and releases each shared resource's purge blocker,
	 * then nulls both lists; does nothing when nothing was resolved.
	 */
	private void clearSharedResources() {
		if (_sharedResources != null) {
			DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Clearing cached version of shared resources.", hashCode());

			for (UnversionedReference<SharedResource> unversionedReference : _unversionedSharedResources) {
				unversionedReference.getChangedSignal().remove(_referenceChangeHandler);
			}
			_unversionedSharedResources = null;

			for (SharedResource sharedResource : _sharedResources) {
				_purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
			}
			_sharedResources = null;
		}
	}

	public void setOnFocus(boolean isOnFocus) {
		// Only a real change acts: gaining focus with a web view marks it in view and asks for
		// shared resource update checks, and losing focus marks it out of view.
		if (_isOnFocus != isOnFocus) {
			if (_webView != null) {
				if (isOnFocus) {
					_webView.getLifecycleDelegate().onInView();
					checkForUpdatesOnSharedResources();
				} else {
					_webView.getLifecycleDelegate().onExitInView();
				}
			}
		}
		_isOnFocus = isOnFocus;
	}

	/**
	 * Requests one update check per shared resource the banner lists, keyed by its reference; logs
	 * an error and does nothing when the banner or collection element is missing.
	 */
	private void checkForUpdatesOnSharedResources() {
		if (_dynamicBanner != null && _collectionElement != null) {
			List<DynamicContentSharedResource> contentSharedResources = _dynamicBanner.getSharedResources();
			UnversionedReference<SharedResource> reference;
			for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
				reference = contentSharedResource.getSharedResource();
				DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Requesting shared resource update check for %s", hashCode(), reference.getEntityId());
				_operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK, reference,
						new SharedResourceUpdateCheckOperationCreator(reference, _collectionElement.getCollection(), _operationFactory), false);

			}
		} else {
			DpsLog.e(DpsLogCategory.CARD_VIEW, "Unable to check for shared resource updates. Banner or CollectionElement is null. banner=%s, " + "collectionElement=%s", _dynamicBanner,
					_collectionElement);
		}
	}

	private void addWebView() {
		Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_dynamicBanner);

		// Reuse a cached webview for this card if there is one
		_webView = _browseView.getCachedWebview(_card, _sharedResources);
		if (_webView == null) {
			DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _dynamicBanner, _sharedResources);
			_webView = new HtmlCardWebView(_collectionContext, contentContext, uri);
			_browseView.addCachedWebview(_card, _webView);
		} else {
			// A reused web view may still be a child of another card, and an Android view can have
			// only one parent, so that card is emptied before the view is added here.
			ViewParent parent = _webView.getView().getParent();
			if (parent instanceof HtmlCardView) {
				((HtmlCardView) parent).removeAllViews();
			}
		}

		View view = _webView.getView();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		_viewUtils.addView(this, view);

		// Content loads after the view is added to this card, and onInView is sent only when focus
		// was already set.
		_webView.loadContent();
		if (_isOnFocus) {
			_webView.getLifecycleDelegate().onInView();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onAttachedToWindow()", hashCode());
		// true lets the shared resource lookup request updates; later reruns after downloads or
		// version changes pass false.
		downloadAndDisplayDynamicBanner(true);
	}

	private void downloadAndDisplayDynamicBanner(boolean allowSharedResourceUpdates) {
		// An existing webview is kept only if it passes the up-to-date check.
		if (_webView != null) {
			// The up-to-date check compares the existing web view against this card and the
			// current shared resource list.
			if (_browseView.isUpToDate(_webView, _card, _sharedResources)) {
				DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not null. No need to add the WebView.", hashCode());
				return;
			} else {
				DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not out of date. Need to update the WebView.", hashCode());
				removeAllViews();
				_webView = null;
			}
		}

		if (_card == null) {
			DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Card is null. Not showing DynamicBanner.", hashCode());
			return;
		}
		if (!_viewUtils.isAttachedToWindow(this)) {
			// Nothing to show if the view is not attached to the window.
			DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView is not attached. Returning.", hashCode());
			return;
		}

		// _dynamicBanner is non-null here because setCard sets it whenever the card is non-null; a
		// banner that is installed but not parsed still counts as needing a download.
		boolean isInstalled = _dynamicBanner.isInstalled();
		boolean isParsed = _dynamicBanner.isParsed();

		if (isInstalled && isParsed) {
			ManifestJsonDescriptor manifestJson = _dynamicBanner.getManifestJson();
			if (manifestJson == null) {
				DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Must parse manifest json before getting list of shared resources.", hashCode());
				// Redownload the banner, which should also parse the manifest.
				downloadAndParseBanner();
				return;
			}

			if (_sharedResources == null) {
				// Resolved only once until clearSharedResources runs; updates are allowed only
				// when the caller allows them and the device is online, so attaching while offline
				// passes false.
				_sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifestJson, this, allowSharedResourceUpdates && _networkUtils.isOnline(), _purgeManager);
				if (_sharedResources == null) {
					DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Shared resources were null. Shared resources must be non-null (including empty) before showing webview.",
							hashCode());
					downloadAndParseBanner();
					return;
				}

				// Every reference in the manifest gets the change handler, and the same references
				// are stored so that clearSharedResources can remove it again.
				Collection<DynamicContentSharedResource> contentSharedResources = manifestJson.sharedResourcesMap.values();

				this._unversionedSharedResources = new ArrayList<UnversionedReference<SharedResource>>();
				UnversionedReference<SharedResource> reference;
				for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
					reference = contentSharedResource.getSharedResource();
					this._unversionedSharedResources.add(reference);
					reference.getChangedSignal().add(_referenceChangeHandler);
				}
			}

			if (_webView == null) {
				DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] Showing dynamic banner: %s", hashCode(), _dynamicBanner.getName());
				addWebView();
				// Marks the download complete only when a web view was actually added in this
				// call.
				this.setDownloadComplete(true);
			}

		} else {
			DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Download needed. installed=%b, parsed=%b.", hashCode(), isInstalled, isParsed);
			downloadAndParseBanner();
		}

	}

	/**
	 * Synchronized so that two callers cannot both see no creator and start duplicate downloads.
	 */
	private synchronized void downloadAndParseBanner() {
		if (_dynamicBannerOperationCreator != null) {
			// We already have a banner download operation going.
			DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation creator was not null. Not re-downloading.", hashCode());
			return;
		}

		_dynamicBannerOperationCreator = new DynamicBannerDownloadOperationCreator(_collectionElement.getCollection(), _collectionElement, _dynamicBanner, new Signal.Handler<Operation>() {
			@Override
			public void onDispatch(Operation operation) {
				DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Finished DynamicBanner download operation.", HtmlCardView.this.hashCode());
				synchronized (HtmlCardView.this) {
					// The handler compares itself with the current creator's removed handler; a
					// dispatch from a cancelled or replaced download fails this check and leaves
					// the state alone.
					if (_dynamicBannerOperationCreator == null || _dynamicBannerOperationCreator.getRemovedHandler() != this) {
						// A newer operation replaced this one; ignore this dispatch.
						DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation dispatched for the wrong download (%s)", HtmlCardView.this.hashCode(), _dynamicBannerOperationCreator);
						return;
					}

					_dynamicBannerOperationCreator.unregisterRemovedHandler();
					_dynamicBannerOperationCreator = null;
				}

				// Marked complete whatever the final state, so failed or cancelled downloads also
				// end the download state.
				setDownloadComplete(true);

				// Only a completed download reruns the display, on the UI thread, with false so
				// that the shared resource lookup does not request updates again.
				if (operation.getState() == OperationState.COMPLETED) {
					_threadUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downloadAndDisplayDynamicBanner(false);
						}

					});
				}

			}
		}, _operationFactory);

		// The creator serves both as the operation key and as its creator, matching the key used
		// when cancelling.
		_operationManager.requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator, _dynamicBannerOperationCreator, false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onDetachedFromWindow()", hashCode());
		synchronized (this) {
			// Cancels the pending download, if any, and drops the creator so that a later attach
			// can start a new one; the cancel call runs even when the creator is null.
			_operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator);
			if (_dynamicBannerOperationCreator != null) {
				_dynamicBannerOperationCreator.unregisterRemovedHandler();
			}
			_dynamicBannerOperationCreator = null;
		}
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		// Always the simple listener built in the constructor.
		return _gestureListener;
	}
}
