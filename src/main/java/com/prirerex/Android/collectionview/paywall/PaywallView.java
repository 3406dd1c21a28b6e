package com.prirerex.Android.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.R;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.auth.NativeAuthenticationFragment;
import com.prirerex.Android.auth.WebViewAuthenticationFragment;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeTextView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

/**
 * The paywall (root of view_paywall): shown over a restricted article, and as the content of
 * PaywallDialogFragment. It lists the offers of the entitlement service for the content element
 * (a tap on one starts a purchase) and a sign-in link while the user is signed out.
 *
 * Over an article it sits in the activity's window, where DpsGestureDetector hands gestures to
 * the views: there it takes no raw touches, so swipes still page, and taps reach the offers and
 * the sign-in link through the gesture listeners. In a dialog it takes touches as usual.
 */
public class PaywallView extends FrameLayout implements HasOnGestureListener {

    private EntitlementService _entitlementService = null;
    private AuthenticationModel _authModel = null;
    private ThreadUtils _threadUtils = null;
    private BackgroundExecutor _executor = null;
    private PurchasingService _purchasingService = null;
    private DeviceUtils _deviceUtils = null;
    private ChromeCustomization _chromeCustomization = null;

    private ContentElement _contentElement = null;
    private OffersAdapter _offersAdapter = null;
    private boolean _customGesturesEnabled = false;

    private ChromeTextView _titleView = null;
    private ChromeTextView _authorView = null;
    private ChromeTextView _messageView = null;
    private ChromeTextView _signInView = null;
    private OffersRecyclerView _offersView = null;

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by ViewFactory once the view is inflated, with the services the view needs.
     */
    public void postConstruct(Collection collection, ContentElement contentElement,
                              EntitlementService entitlementService, AuthenticationModel authModel,
                              ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
                              PurchasingService purchasingService, DeviceUtils deviceUtils,
                              ChromeCustomization chromeCustomization) {
        _entitlementService = entitlementService;
        _authModel = authModel;
        _threadUtils = threadUtils;
        _executor = executor;
        _purchasingService = purchasingService;
        _deviceUtils = deviceUtils;
        _chromeCustomization = chromeCustomization;

        _titleView = (ChromeTextView) findViewById(R.id.paywall_title);
        _authorView = (ChromeTextView) findViewById(R.id.paywall_author);
        _messageView = (ChromeTextView) findViewById(R.id.paywall_message);
        _signInView = (ChromeTextView) findViewById(R.id.paywall_sign_in);
        _offersView = (OffersRecyclerView) findViewById(R.id.paywall_offers);

        _titleView.setTextType(ChromeTextView.TYPE_HIGHLIGHT);
        _signInView.setTextType(ChromeTextView.TYPE_HYPERLINK);
        _chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE, _titleView, _authorView, _messageView, _signInView);
        ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.PAYWALL_STYLE);
        if (style != null && style.backgroundColor != null) {
            findViewById(R.id.paywall_panel).setBackgroundColor(style.backgroundColor);
        }

        _signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignIn();
            }
        });

        setTitle(null);
        setAuthor(null);
        setContentElement(contentElement);
    }

    public void setTitle(String title) {
        _titleView.setText(title);
        _titleView.setVisibility(Strings.isNullOrEmpty(title) ? GONE : VISIBLE);
    }

    public void setAuthor(String author) {
        _authorView.setText(author);
        _authorView.setVisibility(Strings.isNullOrEmpty(author) ? GONE : VISIBLE);
    }

    /**
     * Shows the offers for the element, fetching them from the entitlement service when it has none
     * yet.
     */
    public void setContentElement(ContentElement contentElement) {
        if (contentElement == null || contentElement == _contentElement) {
            return;
        }
        _contentElement = contentElement;
        createOffersAdapter();
        if (_entitlementService.getExistingOffers(_contentElement) == null) {
            _contentElement.refreshOffers().getWorkDoneSignal().addOnce(_offersRefreshedHandler);
        }
    }

    /**
     * Shows the sign-in link only while sign-in is possible and the user is signed out, and tells
     * why the content is locked.
     */
    public void updateAuthenticationState() {
        boolean signedIn = _authModel.isSignedIn();
        _signInView.setVisibility(_authModel.hasAuthentication() && !signedIn ? VISIBLE : GONE);

        String message;
        if (_contentElement instanceof Article && ((Article) _contentElement).getAccessState() == AccessState.METERED
                && _entitlementService.isMeteringEnabled()) {
            message = getResources().getString(R.string.paywall_previews_depleted);
        } else if (signedIn) {
            message = getResources().getString(R.string.paywall_not_entitled);
        } else {
            message = String.format(getResources().getString(R.string.paywall_message), _deviceUtils.getApplicationLabel());
        }
        _messageView.setText(message);
    }

    /**
     * Fades the paywall out, then takes it out of the layout; showing it again only needs VISIBLE.
     */
    public void hidePaywall() {
        animate().cancel();
        animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
            }
        });
    }

    // Public, as the entity view controller keeps the paywall's state with its own.
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        boolean inActivityWindow = context instanceof Activity
                && getRootView() == ((Activity) context).getWindow().getDecorView();
        if (inActivityWindow != _customGesturesEnabled) {
            _customGesturesEnabled = inActivityWindow;
            createOffersAdapter();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return _customGesturesEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _customGesturesEnabled ? false : super.onTouchEvent(event);
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private void createOffersAdapter() {
        if (_contentElement == null) {
            return;
        }
        _offersView.setCustomGesturesEnabled(_customGesturesEnabled);
        _offersAdapter = new OffersAdapter(_contentElement, _customGesturesEnabled, _entitlementService, _executor,
                _chromeCustomization, _purchasingService);
        _offersView.setAdapter(_offersAdapter);
    }

    private void showSignIn() {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (_authModel.isAuthenticationUsingWebView()) {
            WebViewAuthenticationFragment.showAuthenticationDialog(activity);
        } else {
            NativeAuthenticationFragment.showAuthenticationDialog(activity);
        }
    }

    private static boolean isHit(View view, MotionEvent event) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() >= location[0] && event.getRawX() < location[0] + view.getWidth()
                && event.getRawY() >= location[1] && event.getRawY() < location[1] + view.getHeight();
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The offers took their taps already (they come first in the chain).
            return isHit(_signInView, e) && _signInView.performClick();
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _offersRefreshedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_offersAdapter != null && _contentElement != null) {
                        _offersAdapter.setOffers(_entitlementService.getExistingOffers(_contentElement));
                    }
                }
            });
        }
    };
}
