/*
 * Base for content views backed by a Cordova web view. It holds one content item's identity and
 * contexts, gets its collaborators by field injection in the constructor, and drives a load/unload
 * cycle against the DpsCordovaWebView the factory creates. A subclass must have given
 * _lifecycleDelegate a value before postConstructInitialize(). That method builds the web view,
 * blocks visibility, and ties release to the fragment's destruction. loadContent() requests the
 * page once per cycle and lifts the block. forceNextReload() and unloadContent() reset the flags
 * so that the next loadContent() requests again, and onPageFinished() marks the content ready and
 * applies any pending saved state.
 */
package com.prirerex.Android.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.collectionview.gesture.VisibilityOverrider;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.delegates.IHtmlLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public abstract class DpsAbstractWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider, IContent, IDpsWebViewCallback, IDpsWebViewSetting
{
	public enum Direction {NONE, LEFT, RIGHT, UP, DOWN};
	public interface ScrollListener {
		void onScrollEnd(Direction direction);
	}
	
	protected final WebViewType _webViewType;
	protected final CollectionContext _collectionContext;
	protected final DynamicContentContext _contentContext;
	protected final String _id;
	protected final boolean _isMigrated;
	
	/**
	 * Filled by the generated inject adapter when the constructor injects this object. Field
	 * initializers have already run by then.
	 */
	@Inject protected SignalFactory _signalFactory;
	@Inject protected BackgroundExecutor _backgroundExecutor;
	@Inject protected NetworkUtils _networkUtils;
	@Inject protected ThreadUtils _threadUtils;
	@Inject protected DpsCordovaWebViewFactory _dpsCordovaWebViewFactory;
	
	protected DpsWebViewGestureListener _localGestureListener = null;
	protected IContentLifecycle _lifecycleDelegate = null;
	protected boolean _scaleContentToFit = true;
	protected boolean _useTransparentBackground = false;
	protected boolean _userInteractionEnabled = true;

	protected Uri _uri = null;
	/**
	 * Read with getAndSet(null), so an anchor is applied to only the first URI load after it is
	 * set.
	 */
	protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);
	/**
	 * A bundle from restoreState() waiting to be applied to the WebView. It is cleared once
	 * applied, and by forceNextReload() and unloadContent().
	 */
	private Bundle _savedState = null;
	/**
	 * Guards loadContent() so that the web view gets at most one request per load cycle.
	 */
	protected boolean _hasLoadRequested = false;
	/**
	 * volatile, so a value written on one thread is seen by reads on other threads.
	 */
	protected volatile boolean _hasLoadCompleted = false;
	/**
	 * Alternates between the two dispatches: true lets one dispatchOnAppear() through, and false
	 * lets one dispatchOnDisappear() through.
	 */
	protected AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

	protected DpsCordovaWebView _dpsCordovaWebView = null;

	public DpsAbstractWebView(WebViewType webViewType, CollectionContext collectionContext, DynamicContentContext contentContext, String id, boolean isMigrated)
	{
		// Injection happens before the fields below are set, so subclass constructors can already
		// use the injected collaborators. The log line allows a null content context.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Initialized: %s", contentContext != null ? DpsLog.getName(contentContext.getDynamicContent()) : null);
		
		_webViewType = webViewType;
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_id = id;
		_isMigrated = isMigrated;
	}

	/**
	 * Nulling the field turns repeat calls into no-ops. It also makes getView() and the guarded
	 * methods behave as if there were no web view.
	 */
	public void releaseWebView() {
		if (_dpsCordovaWebView != null) {
			_dpsCordovaWebView.handleDestroy();
			_dpsCordovaWebViewFactory.releaseWebView(_dpsCordovaWebView);
			_dpsCordovaWebView = null;
		}
	}
	
	/**
	 * Passes this for every config argument. The view starts blocked from visibility, and only
	 * makeVisible(), called from loadContent(), lifts that block.
	 */
	protected void postConstructInitialize() 
	{
		DpsWebViewContext dpsWebViewContext = new DpsWebViewContext(_collectionContext.getActivity(), this);
		dpsWebViewContext.config(this, this, this, this, this);

		_dpsCordovaWebView = _dpsCordovaWebViewFactory.createDpsCordovaWebView(dpsWebViewContext);

		RelativeLayout.LayoutParams wvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_dpsCordovaWebView.setLayoutParams(wvlp);

		//Gestures
		_localGestureListener = new DpsWebViewGestureListener(this);

		// The web view is handed back to the factory when the fragment is destroyed, without the
		// owner having to call releaseWebView().
		_collectionContext.getFragment().getDestroyedSignal().add(_fragmentDestroyedHandler);

		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _localGestureListener;
	}
	
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _localGestureListener;
	}
	
	@Override
	public View getView() {
		return _dpsCordovaWebView != null ? _dpsCordovaWebView.getView() : null;
	}
	
	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}
	
	@Override
	public boolean setLayerType(int layerType) {
		boolean result = true;
		
		// Only software and hardware layers are applied. LAYER_TYPE_NONE, or having no web view,
		// returns false and changes nothing.
		if (_dpsCordovaWebView != null && (layerType == View.LAYER_TYPE_SOFTWARE || layerType == View.LAYER_TYPE_HARDWARE)) {
			_dpsCordovaWebView.getView().setLayerType(layerType, null);
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState stateReached) {
		// Reports no memory cost at every lifecycle state.
		return 0;
	}
	
	@Override
	public boolean actingVisible() {
		return true;	//always show a WebView
	}
	
	public int getVisibility() {
		return _dpsCordovaWebView != null ? _dpsCordovaWebView.getView().getVisibility() : View.INVISIBLE;
	}
	
	public boolean isUserInteractionEnabled() {
		return _userInteractionEnabled;
	}
	
	public DpsSystemWebViewClient getWebViewClient() {
		return _dpsCordovaWebView != null ? _dpsCordovaWebView.getWebViewClient() : null;
	}
	
	/**
	 * The sequence appear, appear, disappear dispatches one appear and one disappear. If the view
	 * is null, the flag still flips, so that event is logged and not retried.
	 */
	public void dispatchOnAppear() {
		if (_canDispatchOnAppear.compareAndSet(true, false)) {
			DpsSystemWebView view = (DpsSystemWebView) getView();
			
			if (view == null)
				DpsLog.w(DpsLogCategory.CONTENT_LIFECYCLE, "getView() return null in dispatchOnAppear()");
			else
				getWebViewClient().dispatchOnAppear(view);
		}
	}
	
	public void dispatchOnDisappear() {
		if (_canDispatchOnAppear.compareAndSet(false, true)) {
			DpsSystemWebView view = (DpsSystemWebView) getView();
			
			if (view == null)
				DpsLog.w(DpsLogCategory.CONTENT_LIFECYCLE, "getView() return null in dispatchOnDisappear()");
			else
				getWebViewClient().dispatchOnDisappear(view);
		}
	}
	
	public void loadUrl(String url) {
		if (_dpsCordovaWebView != null) {
			_dpsCordovaWebView.loadUrl(url);
		}	
	}
	
	/**
	 * Returns false without a web view. Otherwise it returns whether a load was requested, which
	 * stays false when there is no saved state and the URI is not resolvable.
	 */
	public boolean loadContent() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		boolean result;
		
		if (_dpsCordovaWebView == null) {
			result = false;
		}
		else {
			// This branch runs once per cycle; later calls only lift the visibility block again.
			if (!_hasLoadRequested) {
				_dpsCordovaWebView.preLoadContent();
				
				// Saved state takes precedence over the URI. Restoring counts as a request even
				// though the bundle is applied only if the view exists.
				if (_savedState != null) {
					_hasLoadRequested = true;
					internalRestoreState();
				}
				else if (UriUtils.isResolvableUri(_uri, _networkUtils)) {
					Uri.Builder builder = _uri.buildUpon();
					// A null anchor clears any fragment. An anchor of sec2 turns a URI into the
					// same URI ending in #sec2.
					builder.encodedFragment(_namedAnchor.getAndSet(null));
					String uri = builder.build().toString();
					DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);
					// A refused load leaves the flag false, so the next loadContent() enters this
					// branch again.
					_hasLoadRequested = _dpsCordovaWebView.loadContent(uri);
				}
				
				// While content is loaded, fragment start and stop drive the web view's resume and
				// pause; unloadContent() removes these handlers.
				_collectionContext.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
				_collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
			}
			// Runs even when nothing was requested, so an unresolvable URI still lifts the
			// visibility block.
			makeVisible();
			result = _hasLoadRequested;
		}
		
		return result;
	}
	
	public void reloadContent() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);

		// Clearing the flags, including saved state, makes loadContent() request the current URI
		// again rather than restore.
		forceNextReload();
		loadContent();
	}
	
	/**
	 * Unlike unloadContent(), this leaves the page and the fragment handlers in place. It resets
	 * only the flags and the ready state.
	 */
	public void forceNextReload() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		_hasLoadRequested = false;
		_hasLoadCompleted = false;
		_savedState = null;
		_canDispatchOnAppear.set(true);
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}
	
	public void unloadContent() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		
		if (_dpsCordovaWebView != null) {
			// Blocks visibility before emptying the view, so the content stays hidden until the
			// next loadContent(). The resets below happen even when there is no web view.
			_lifecycleDelegate.addVisibilityBlocker(this);
			_dpsCordovaWebView.unloadContent();
		}
		_hasLoadRequested = false;
		_hasLoadCompleted = false;
		_savedState = null;
		_canDispatchOnAppear.set(true);
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
		
		_collectionContext.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
		_collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
	}
	
	public void addScrollListener(ScrollListener listener) {
		if (_dpsCordovaWebView != null) {
			_dpsCordovaWebView.addScrollListener(listener);
		}
	}

	public void removeScrollListener(ScrollListener listener) {
		if (_dpsCordovaWebView != null) {
			_dpsCordovaWebView.removeScrollListener(listener);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onPageFinished()
	{
		// Ready state becomes FULL before an HTML delegate hears of the finished page.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		
		if (_lifecycleDelegate instanceof IHtmlLifecycle) {
			((IHtmlLifecycle) _lifecycleDelegate).onPageFinished();
		}

		_hasLoadCompleted = true;
		// Applies a bundle that restoreState() received before the load completed.
		internalRestoreState();
	}

	public boolean hasLoadCompleted() {
		return _hasLoadCompleted;
	}

	public void scrollTo(int x, int y) {
		if (_dpsCordovaWebView != null) {
			_dpsCordovaWebView.getView().scrollTo(x, y);
		}
	}
	
	@Override
	public CollectionContext getCollectionContext() {
		return _collectionContext;
	}
	
	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}
	
	@Override
	public ContentElement getContentElement() {
		return _contentContext == null ? null : _contentContext.getDynamicContent();
	}
	
	@Override
	public String getWebViewId() {
		return _id;
	}

	@Override
	public IDpsWebViewSetting.WebViewType getWebViewType() {
		return _webViewType;
	}

	@Override
	public boolean isMigrated() {
		return _isMigrated;
	}

	@Override
	public boolean rejectOnTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean scaleContentToFit() {
		return _scaleContentToFit;
	}

	@Override
	public boolean useTransparentBackground() {
		return _useTransparentBackground;
	}

	@Override
	public boolean userInteractionEnabled() {
		return _userInteractionEnabled;
	}

	void makeVisible() {
		_lifecycleDelegate.removeVisibilityBlocker(this);
	}
	
	public void saveState(Bundle outState) {
		// The cast assumes the Cordova view is a WebView.
		WebView webView = (WebView) getView();
		
		if (webView != null) {
			webView.saveState(outState);
		}
	}
	
	public void restoreState(Bundle inState) {
		_savedState = inState;
		
		// Before completion, the bundle waits for onPageFinished() or for loadContent()'s restore
		// path.
		if (_hasLoadCompleted) {
			internalRestoreState();
		}
	}

	private void internalRestoreState() {
		if (_savedState != null) {
			WebView webView = (WebView) getView();
			
			if (webView != null) {
				webView.restoreState(_savedState);
				// Cleared only after it is applied, so a bundle keeps waiting while the view is
				// null.
				_savedState = null;
			}
		}
	}
	
	private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {

		@Override
		public void onDispatch(Void signalObject) {
			// Skipped during configuration changes, so the web view is not paused and resumed
			// across an activity restart such as rotation.
			if (!_collectionContext.getActivity().isChangingConfigurations()) {
				if (_dpsCordovaWebView != null) {
					_dpsCordovaWebView.onResume();
				}
			}
		}
	};
	
	private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {

		@Override
		public void onDispatch(Void signalObject) {
			if (!_collectionContext.getActivity().isChangingConfigurations()) {
				if (_dpsCordovaWebView != null) {
					_dpsCordovaWebView.onPause();
				}
			}
		}
	};
	
	private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void nothing)
		{
			releaseWebView();
		}
	};
}
