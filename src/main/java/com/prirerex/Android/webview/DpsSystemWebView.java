package com.prirerex.Android.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.collectionview.gesture.VisibilityOverrider;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.web.WebViewUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebView;

public class DpsSystemWebView extends SystemWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider
{
    @Inject
    protected SignalFactory _signalFactory;
    @Inject
    protected BackgroundExecutor _backgroundExecutor;
    @Inject
    protected WebViewUtils _webViewUtils;
    @Inject
    protected DpsGestureDetector _centralGestureDetector;
    @Inject
    protected ChromeCustomization _chromeCustomization;
    @Inject
    protected NetworkUtils _networkUtils;
    @Inject
    protected ThreadUtils _threadUtils;
    
    private IHtmlContract _contract = null;
    
    protected CollectionContext _collectionContext;
    protected DynamicContentContext _contentContext;
    
    private DpsSystemWebViewEngine _engine;
    protected DpsSystemWebViewClient _webViewClient = null;
    protected IContentLifecycle _lifecycleDelegate;
    private DpsWebViewContext _dpsWebViewContext;
    private String _id;
    
    protected boolean _scaleContentToFit;
    protected boolean _useTransparentBackground;
    protected Uri _uri = null;
    protected boolean _loadCompleted = false;
    private boolean _restoreLayerTypeOnLoad = false;
    private int _priorLayerType;
    
    protected boolean _isMigrated;
    protected boolean _userInteractionEnabled;
    
    protected boolean _hasSentDownToWebView = false;
    private GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    
    private MotionEvent _latestDownEvent = null;
    private MotionEvent _latestUpEvent = null;
    private float _latestX;
    private float _latestY;
    
    private boolean _hasInitializedViews = false;
    
    /**
     * A convenience class for storing state information about the view gesture motion (scrolls/zoom).
     */
    private class GestureMotionState
    {
        public int offsetXPos = 0;
        public int prevXPos = 0;
        public float offsetYPos = 0.0f;
        public float prevYPos = 0.0f;
        public DpsAbstractWebView.Direction xDirection = DpsAbstractWebView.Direction.NONE;
        public DpsAbstractWebView.Direction yDirection = DpsAbstractWebView.Direction.NONE;
        
        public void reset(MotionEvent event)
        {
            getLocationOnScreen(_viewLocation);
            _gestureMotionState.offsetXPos = _viewLocation[0];
            _gestureMotionState.prevXPos = _viewLocation[0];
            _gestureMotionState.offsetYPos = event.getRawY();
            _gestureMotionState.prevYPos = event.getRawY();
            xDirection = DpsAbstractWebView.Direction.NONE;
            yDirection = DpsAbstractWebView.Direction.NONE;
        }
    };
    
    private final GestureMotionState _gestureMotionState = new GestureMotionState();
    private final int _viewLocation[] = new int[2];
    
    protected boolean _webViewNavigationCancelled = false;
    private boolean _hasSentDownToCentral = false;
    
    private ArrayList<DpsAbstractWebView.ScrollListener> _scrollListeners = new ArrayList<DpsAbstractWebView.ScrollListener>();

    public DpsSystemWebView(Context context){
        super(context, (AttributeSet) null);

        DpsLog.d(DpsLogCategory.PERFORMANCE, "DpsSystemWebView Init");

        MainApplication.getApplication()
                .getApplicationGraph()
                .inject(this);

    }
    
    void setContext(DpsWebViewContext webViewContext){
        _dpsWebViewContext = webViewContext;
        _collectionContext = webViewContext.getCollectionContext();
        _contentContext = webViewContext.getContentContext();
        _id = webViewContext.getWebViewId();
        _isMigrated = webViewContext.isMigrated();
        _lifecycleDelegate = webViewContext.getLifecycleDelegate();
        _scaleContentToFit = webViewContext.scaleContentToFit();
        _useTransparentBackground = webViewContext.useTransparentBackground();
        _userInteractionEnabled = webViewContext.userInteractionEnabled();
    }
    
    
    /**
     * Initialize fields that depend on DpsSystemWebViewEngine.
     * @param engine
     */
    public void initEngine(DpsSystemWebViewEngine engine){
        _engine = engine;
        _webViewClient = new DpsSystemWebViewClient(engine, _collectionContext, _contentContext, false); // TODO Cordova: test this bool
        initViews(_id); // here's when the JS bridge gets established
        
        if (_isMigrated) 
        {
            _contract = new MigratedHtmlContract(this);
        }
        else 
        {
            _contract = new JupiterHtmlContract(this, _collectionContext);
        }
    }
    
    

    public DpsWebViewContext getDpsWebViewContext()
    {
        return this._dpsWebViewContext;
    }
    
    /**
     * @return  The type of this WebView. This is a convenience method to prevent
     *          having to cast to DpsAbstractWebView unnecessarily.
     */
    public IDpsWebViewSetting.WebViewType getWebViewType()
    {
        return this._dpsWebViewContext.getWebViewType();
    }
    
    @Override
    public boolean actingVisible()
    {
        return this._dpsWebViewContext.actingVisible();
    }
    
    @Override
    public OnGestureListener getOnGestureListener()
    {
        return this._dpsWebViewContext.getOnGestureListener();
    }
    
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return this._dpsWebViewContext.getOnDoubleTapListener();
    }
    
    @Override 
    /**
     * We override this to get around a time when the IME subsystem gets into
     * an error state where it cannot accept any text input. The bug will only
     * be seen if you try to use a keyboard on a view where hardware acceleration
     * is enabled
     */
    public InputConnection onCreateInputConnection (EditorInfo outAttrs)
    {
        if(_lifecycleDelegate != null && 
                IContentLifecycle.LifecycleState.IN_VIEW == _lifecycleDelegate.getLifecycleState())
        {
            InputMethodManager imm = (InputMethodManager)getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            
            if(imm != null && imm.isAcceptingText())
            {
                DpsLog.w(DpsLogCategory.WEBVIEW, "Now toggling hardware acceleration in webview with URI: %s.", _uri);
                setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            }
        }
        return super.onCreateInputConnection(outAttrs);
    }
    
    @Override
    public void scrollBy(int x, int y)
    {
        if (!_centralGestureDetector.isScaling()) {
            super.scrollBy(x, y);
        } 
    }

    @Override
    public void scrollTo(int x, int y)
    {
        if (!_centralGestureDetector.isScaling()) {
            super.scrollTo(x, y);
        } 
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // First check to see if the web view has been rendered outside of the visible
        // area of the gesture view. If so, return false and do not attempt to process.
        if (_dpsWebViewContext.rejectOnTouchEvent(event)) {
            return false;
        }
        
        if (!_userInteractionEnabled || !_loadCompleted)
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Refusing touch event. userInteractionEnabled? %s, loadCompleted? %s", 
                    _userInteractionEnabled,
                    _loadCompleted);
            return false;
        }
        
        int action = event.getActionMasked();

        if (_centralGestureDetector.isDpsHandlingPointer() && action == MotionEvent.ACTION_DOWN) {
            return false;
        }

        boolean onTouchEventResult = false;
        
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        if (action == MotionEvent.ACTION_POINTER_DOWN && loc[0] == 0) {
            setGestureTarget(GestureTarget.WEBVIEW);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            _centralGestureDetector.setDpsHandlingPointer(true);
            resetGestureState(event, loc);
        } else if (action == MotionEvent.ACTION_UP) {
            _centralGestureDetector.setDpsHandlingPointer(false);
            setLatestUpEvent(MotionEvent.obtain(event));
            
            //Inform scroll listeners that scrolling has stopped.
            if (_gestureTarget == GestureTarget.WEBVIEW && _gestureMotionState.yDirection != DpsAbstractWebView.Direction.NONE)
            {
                for (DpsAbstractWebView.ScrollListener scrollListener : _scrollListeners) {
                    scrollListener.onScrollEnd(_gestureMotionState.yDirection);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            _centralGestureDetector.setDpsHandlingPointer(false);
        }
        
        _latestX = event.getRawX();
        _latestY = event.getRawY();
            
        //Logging for diagnostics!
        DpsLog.d(DpsLogCategory.WEBVIEW, "ABOUT TO SEND Action=%d [%f, %f] TO GT=%s", 
                action,
                event.getRawX(),
                event.getRawY(),
                _gestureTarget);
        
        //If the view is navigatable (i.e., viewer-navigatable), route the event to either the web view or the viewer's gesture detector.
        if (_contract.isViewerNavigationEnabled() && !_webViewNavigationCancelled) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Found navigation enabled && web view nav has not been relinquished.");
            routeEvent(event);
            //Consume to prevent systems below i.e. the viewer from firing another action
            onTouchEventResult = true;
        } 
        //If the view is not navigatable, then send the event to the WebView's onTouchEvent.
        else 
        {
            if (!_webViewNavigationCancelled) {
                DpsLog.d(DpsLogCategory.WEBVIEW, "web view nav NOT canceled, so sending to web view");
                onTouchEventResult = super.onTouchEvent(event);
            }
            else {
                DpsLog.d(DpsLogCategory.WEBVIEW, "web view nav canceled, so sending to central");
                if (!_hasSentDownToCentral) {
                    _hasSentDownToCentral = true;
                    sendToCentral(_latestDownEvent);
                }
                sendToCentral(event);

                onTouchEventResult = true;
            }
        }
        return onTouchEventResult;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this._dpsWebViewContext.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean canGoBack()
    {
        return false;
    }
    
    public MotionEvent retrieveLatestDownEventForConsumption()
    {
        MotionEvent retrieval = getLatestDownEvent();
        setLatestDownEvent(null);
        return retrieval;
    }
    
    public MotionEvent retrieveLatestUpEventForConsumption()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /*
             * Refrain sending in the latest up event if we're in CAB mode.
             * In Lollipop and higher, we don't do this.
             */
            Activity activity = _collectionContext.getActivity();
            if (activity instanceof CollectionActivity) {
                if (((CollectionActivity) activity).isSupportActionModeActive()) {
                    return null;
                }
            }
        }
        
        MotionEvent retrieval = getLatestUpEvent();
        setLatestUpEvent(null);
        return retrieval;
    }
    
    public float getLatestX()
    {
        return _latestX;
    }
    
    public float getLatestY()
    {
        return _latestY;
    }
    
    /**
     * Sends the event directly to the WebView's own touch handling.
     * 
     * @param event
     */
    public void consumeTouchEvent(MotionEvent event)
    {
        if(event != null) {
            super.onTouchEvent(event);
        } else {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Attempted to send a null MotionEvent.");
        }
    }
    
    public boolean isOffsetX()
    {
        /*
         *  getScrollX may vary depending on whether or not the markup is scale-able. 
         *  We are only assuming there is an x offset if the web view has been scrolled to the right.
         */
        return getScrollX() > 0;
    }
    
    public boolean isOffsetY()
    {
        return getScrollY() > 0;
    }
    
    @Override
    public DpsSystemWebViewClient getWebViewClient()
    {
        return 
                _webViewClient;
    }
    
    public GestureTarget getGestureTarget() 
    {
        return _gestureTarget;
    }
    
    public void setGestureTarget(GestureTarget newGestureTarget) 
    {
        if (_gestureTarget != newGestureTarget) 
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "setGestureTarget = %s", newGestureTarget.toString());
            _gestureTarget = newGestureTarget;
        }
    }

    /**
     * Requests the web view for this PageView prepare for content.
     */
    public void preLoadContent()
    {       
        // Conditional statement to avoid disabling zoom for stand alongs because
        // standalone PDF's and other document types WILL NOT zoom without this setting auto-magically enabled.
        boolean zoomEnabled = (null != _dpsWebViewContext.getData() // Data will never be available for folios.
                || _chromeCustomization.shouldEnablePinchZoom(ChromeCustomization.PinchZoomArticleType.HTML));
            
        getSettings().setSupportZoom(
                zoomEnabled);
        getSettings().setBuiltInZoomControls(
                zoomEnabled);
        getSettings().setDisplayZoomControls(false); 
            
        // Code bought over from legacy jupiter view to scale the content view according to the screen size 
        if (_scaleContentToFit)
        {
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
        }
        
        // Sets the web-view background color such that the container view shows 
        // through. This should only be done on the case where we expect 
        // to have transparent sections in our HTML. 
        if(_useTransparentBackground)
        {
            setBackgroundColor(0);
        }

        
    }
    
    public boolean loadContent(String url)
    {
        _uri = Uri.parse(url);
        
        int priorLayerType = getLayerType();
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView loadContent: %s", _contentContext == null ? _uri : DpsLog.getName(_contentContext.getDynamicContent()));
        
        // Load transparent content with a software layer, then restore the prior layer type once the page finishes.
        if(_useTransparentBackground)
        {
            _priorLayerType = priorLayerType;
            _restoreLayerTypeOnLoad = true;
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        //Put a log statement here to assist in diagnostics.
        DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", url);
        
        super.loadUrl(url);
        
        return true;
    }

    public void unloadContent()
    {
        loadUrl("about:blank");
    }
    
    public void onPageFinished()
    {
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Load Complete: %s", _contentContext == null ? _uri : DpsLog.getName(_contentContext.getDynamicContent()));
        _loadCompleted = true;
        if (_restoreLayerTypeOnLoad)
        {
            _restoreLayerTypeOnLoad = false;
            setLayerType(_priorLayerType, null);
        }
        _dpsWebViewContext.onPageFinished();
    }
    
    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) 
    {
        if(scrollListener != null)
        {
            _scrollListeners.add(scrollListener);
        }
    }
    
    public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) 
    {
        
        if(scrollListener != null)
        {
            _scrollListeners.remove(scrollListener);
        }
    }

    void initViews(String id)
    {
        if (!this._hasInitializedViews)
        {
            this._hasInitializedViews = true;
            // Configure the web view to support ZIP loads and set up the appropriate
            // client/base URL's.
            _webViewUtils.applyViewerConfig(this);
            this.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        
        // Set up the UI (and web client).
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");
        this.addJavascriptInterface(new DpsWebViewJavascriptInterface(_collectionContext, _contentContext,
                new JavascriptEventToViewerGesture(this), id), "_adobedps_native_overlay");
        this.setWebViewClient(_webViewClient);
        this.setWebChromeClient(new DpsSystemWebChromeClient(_engine));
    }

    public boolean isViewerNavigationEnabled() {
        return _contract.isViewerNavigationEnabled();
    }

    public void cancelCurrentGestureForWebView() {
        
        _webViewNavigationCancelled = true;
        
        // Route an ACTION_CANCEL event to the web view, to inform it of the cancelation.
        MotionEvent cancelEvent = MotionEvent.obtain(_latestDownEvent);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    public MotionEvent getLatestDownEvent()
    {
        return _latestDownEvent;
    }

    public void setLatestDownEvent(MotionEvent mEvent)
    {
        _latestDownEvent = mEvent;
    }

    public MotionEvent getLatestUpEvent()
    {
        return _latestUpEvent;
    }

    public void setLatestUpEvent(MotionEvent latestUpEvent)
    {
        this._latestUpEvent = latestUpEvent;
    }
    
    /**
     * This function handles the dual-nature of the web view -- giving a chance to the web view to scroll
     * the page (horizontally and vertically), and the viewer to scroll the web view (horizontally). 
     * 
     * After the touch event is routed to either the web view or viewer, the affected view will handle accordingly.
     * 
     * Note: This function has a (strange) book keeping system to keep track of the way the web view is scrolled.
     * First, a check is performed to assess the current scrolled y position and current scrolled x position.
     * Then, a condition to assess whether or not it is time to switch back to the central gesture detector (viewer)
     * is performed. This is all performed using the previous x/y positions compared with the offsets.
     * @param event
     */
    private void routeEvent(MotionEvent event) {
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "routeEvent");
        //If the gesture target has been set to central, then route the event initially to central.
        if (_gestureTarget == GestureTarget.CENTRAL) 
        {
            //First, analyze the event motion only with regard to the x offset changes and determine x direction.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) 
            {
                getLocationOnScreen(_viewLocation);
                if (_viewLocation[0] < _gestureMotionState.prevXPos) 
                {
                    _gestureMotionState.xDirection = DpsAbstractWebView.Direction.LEFT;
                    DpsLog.d(DpsLogCategory.WEBVIEW, "xDirection = LEFT");
                } 
                else if (_viewLocation[0] > _gestureMotionState.prevXPos) 
                {
                    _gestureMotionState.xDirection = DpsAbstractWebView.Direction.RIGHT;
                    DpsLog.d(DpsLogCategory.WEBVIEW, "xDirection = RIGHT");
                }
                
                //If this is a 'left swipe' that is about to pass 0, as a convenience, switch the gesture target to the webview.
                //However, if only a portion of the state is real, then adjust the gesture target.
                if (_gestureMotionState.xDirection == DpsAbstractWebView.Direction.LEFT  && 
                        _gestureMotionState.prevXPos > _gestureMotionState.offsetXPos && 
                        _viewLocation[0] <= _gestureMotionState.offsetXPos && willWebViewScroll(_gestureMotionState)) 
                {
                    setGestureTarget(GestureTarget.WEBVIEW);
                }
                //This is a right swipe, switch the gesture target to the webview.
                //However, if only a portion of the state is real, then adjust the gesture target.
                else if (_gestureMotionState.xDirection == DpsAbstractWebView.Direction.RIGHT  && 
                        _gestureMotionState.prevXPos < _gestureMotionState.offsetXPos && 
                        _viewLocation[0] >= _gestureMotionState.offsetXPos && willWebViewScroll(_gestureMotionState)) 
                {
                    setGestureTarget(GestureTarget.WEBVIEW);
                }
                
                _gestureMotionState.prevXPos = _viewLocation[0];
            }
            
            //Second, since it's possible that the condition above is met, test to see if the status of the gesture target
            //is still set to central (i.e. this may not be the case if the above evaluation set it to webview)
            if (_gestureTarget == GestureTarget.CENTRAL) 
            {
                sendToCentral(event);
    
                if (event.getActionMasked() == MotionEvent.ACTION_UP || 
                        event.getActionMasked() == MotionEvent.ACTION_CANCEL) 
                {
                    super.onTouchEvent(event);
                }
            }
            else 
            {
                //Send the event to the WebView's onTouchEvent.
                super.onTouchEvent(event);
            }
        } 
        else 
        {
            //First, analyze the event motion with regard to the y offset changes and determine y direction.
            if (event.getRawY() < _gestureMotionState.prevYPos) 
            {
                _gestureMotionState.yDirection = DpsAbstractWebView.Direction.UP;
                DpsLog.d(DpsLogCategory.WEBVIEW, "yDirection = UP");
            } 
            else if (event.getRawY() > _gestureMotionState.prevYPos) 
            {
                _gestureMotionState.yDirection = DpsAbstractWebView.Direction.DOWN;
                DpsLog.d(DpsLogCategory.WEBVIEW, "yDirection = DOWN");
            }
            
            _gestureMotionState.prevYPos = event.getRawY();
            
            //Send the event to super.onTouchEvent.
            super.onTouchEvent(event);
        }
    }
    
    /**
     * This function sends a MotionEvent to central.
     * Note: It is necessary to set the location of the event as the "Raw" location.
     * Central only works with raw coordinate locations.
     * @param event
     */
    private void sendToCentral(MotionEvent event) {
        event.setLocation(event.getRawX(), event.getRawY());
        _centralGestureDetector.onTouchEvent(event);
    }
    
    /**
     * Convenience function for resetting the gesture state information.
     * @param event
     * @param loc
     */
    private void resetGestureState(MotionEvent event, int[] loc) {
        
        // Recycle the old up event, if available.
        MotionEvent retrieval = getLatestUpEvent();
        setLatestUpEvent(null);
        if(retrieval != null) {
            retrieval.recycle();
        }
        
        this.resetDownEvent(event);
        _hasSentDownToWebView = false;
        setGestureTarget(GestureTarget.UNKNOWN);
        _webViewNavigationCancelled = false;
        _hasSentDownToCentral = false;
        _gestureMotionState.reset(event);
    }
    
    private boolean willWebViewScroll(GestureMotionState gestureMotionState) {
        
        boolean willScroll = false;
        
        int webContentWidth = computeHorizontalScrollRange();
        int webViewWidth = getWidth();
        int webViewScrollXPos = getScrollX();
        
        if (gestureMotionState.xDirection == DpsAbstractWebView.Direction.LEFT) {
            // (webViewScrollXPos + webViewWidth) is the amount of pixels scrolled so far from the left of the content, 
            // which is the scrolled position starting from left of screen. If this doesn't equal webContentWidth,
            // it means the web content right side hasn't been hit yet and there is room still to scroll.
            // Otherwise, there is zero room to scroll.
            if ((webViewScrollXPos + webViewWidth) != webContentWidth) {
                willScroll = true;
            }
        } else if (gestureMotionState.xDirection == DpsAbstractWebView.Direction.RIGHT) {
            // If webViewScrollXPos is zero, then the web content left side has already been hit, and there is no room left to scroll.
            // Otherwise, there is still room left to scroll.
            if (webViewScrollXPos != 0) {
                willScroll = true;
            }
        }
        
        return willScroll;
    }
    
    /**
     * Stores a copy of the given event as the latest down event.
     * @param event
     */
    private void resetDownEvent(MotionEvent event)
    {
        // Recycle the old down event, if available.
        MotionEvent retrieval = getLatestDownEvent();
        setLatestDownEvent(MotionEvent.obtain(event));
        if(retrieval != null) {
            retrieval.recycle();
        }
    }
}
