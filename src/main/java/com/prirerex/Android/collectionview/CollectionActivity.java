/*
 * Runs the collection screen: it builds a drawer layout with a toolbar, a HUD controller and a
 * navigation drawer, and shows one CollectionFragment at a time, pushing new ones onto the
 * fragment back stack as navigation proceeds. Fragments report their CollectionContext through
 * setCollectionContext, which feeds the drawer, updates the drawer toggle and replays any pending
 * target kept in the static _navToUri. onNewIntent routes incoming searches, preflight publication
 * switches, push launches and sideloaded content. Orientation and multi-window size checks decide,
 * through a latched flag, whether the activity recreates itself instead of building its views.
 */
package com.prirerex.Android.collectionview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.auth.NativeAuthenticationFragment;
import com.prirerex.Android.auth.WebViewAuthenticationFragment;
import com.prirerex.Android.browseview.view.ImageCardView;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.controller.CollectionScrollPositionManager;
import com.prirerex.Android.collectionview.controller.CollectionViewUtils;
import com.prirerex.Android.collectionview.controller.HudViewController;
import com.prirerex.Android.collectionview.controller.LoadAt;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.collectionview.controller.ViewControllerFactory;
import com.prirerex.Android.collectionview.drawer.DrawerMenuItem;
import com.prirerex.Android.collectionview.drawer.DrawerView;
import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.collectionview.gesture.DpsGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.collectionview.paywall.PaywallDialogFragment;
import com.prirerex.Android.collectionview.view.CollectionDrawerLayout;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.library.settings.SettingsActivity;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.enums.Orientation;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.preflight.MasterAccount;
import com.prirerex.Android.placeholder.TestActivity;
import com.prirerex.Android.preflightview.PreflightModel;
import com.prirerex.Android.preflightview.PreflightNavigator;
import com.prirerex.Android.push.DpsFcmListenerService;
import com.prirerex.Android.push.PushService;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.socialshare.SocialShareService;
import com.prirerex.Android.transition.SimpleTransitionListener;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.GenerateCoverageReport;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PerformanceLogger;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Activity hosting the collection fragments, the navigation drawer and the HUD.
 */
public class CollectionActivity extends DpsActivity
    implements SearchView.OnQueryTextListener
{
    /**
     * Filled by the application graph inside the constructor, through
     * CollectionActivity$$InjectAdapter, which assigns them directly and so needs them
     * non-private. All of them are set before onCreate runs.
     */
    @Inject SocialShareService _socialShareService;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject RendererFactory _rendererFactory;
    @Inject BitmapFactory _bitmapFactory;
    @Inject BackgroundExecutor _executor;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject DpsGestureListener _gestureListener;
    @Inject ViewFactory _viewFactory;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject ReferralMetrics _referralMetrics;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject AuthenticationModel _authenticationModel;
    @Inject PreflightModel _preflightModel;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject NetworkUtils _networkUtils;
    @Inject PushService _pushService;
    @Inject SearchEvents _searchEvents;
    @Inject CollectionEvents _collectionEvents;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Static, so a pending navigation target survives recreation of the activity. It is set from
     * intents or navigateTo(Uri), and onResume or setCollectionContext consume it and clear it
     * once a collection context exists.
     */
    private static Uri _navToUri = null;
    private ActionBarDrawerToggle _drawerToggle = null;
    private CollectionDrawerLayout _drawerLayout = null;
    private BroadcastReceiver _socialShareReceiver;
    /**
     * Random suffix for the share broadcast action. It is passed into the share intent so that the
     * chosen-component broadcast reaches only this instance's receiver.
     */
    private String _socialShareReceiverId;
    private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;
    protected DrawerView _drawerView = null;
    /**
     * The collection fragment on top of the back stack. navigateTo replaces it, and onBackPressed
     * reloads it by the shared tag "fragment_tag".
     */
    private CollectionFragment _fragment = null;
    /**
     * Set by the gesture onDown when that touch hid the HUD, so the single tap that follows does
     * not show it again.
     */
    private boolean _hudAlreadyHidden = false;
    private boolean _isSupportActionModeActive = false;
    private boolean _isDrawerDisabled = false;
    private Menu _menu;
    private ActionMode _actionMode = null;
    /**
     * Null until activityInWrongOrientationFromApp first computes it; the result is then cached
     * for the life of this instance.
     */
    private Boolean _activityInWrongOrientation = null;
    /**
     * Screen size and orientation captured in onCreate. Later checks compare the current values
     * against these to detect a change that needs recreation.
     */
    private Dimension _activityDimension = null;
    private Orientation _activityOrientation = null;
    /**
     * Latch set by shouldRecreate or resetAndRecreateActivity, and cleared in
     * onConfigurationChanged when the orientation is right again. The overridden recreate acts
     * only while it is true.
     */
    private boolean _shouldRecreate = false;
    /**
     * Makes the overridden recreate run at most once per instance, even when both a delayed and an
     * immediate request arrive.
     */
    private boolean _calledRecreate = false;
    /**
     * Most recent search query run in onNewIntent. An identical resubmission is ignored until
     * onQueryTextChange sees different text.
     */
    private String _lastSubmittedSearchQuery = null;
    private CollectionContext _collectionContext;
    /**
     * Drawer state read from the saved bundle or captured while saving. It is applied to the
     * drawer once a collection context is set and then cleared, so it is applied only once.
     */
    private Parcelable _drawerSavedState = null;
    /**
     * Kept so onSaveInstanceState can copy the old bundle forward when no fragment was created,
     * for example when onCreate returned early in the wrong orientation.
     */
    private Bundle _savedInstanceState = null;
    private HudViewController _hudController;

    public CollectionActivity() {
        // Injection happens here rather than in onCreate, so every @Inject field is usable from
        // the first lifecycle callback onward.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        DpsLog.d(DpsLogCategory.ACTIVITY, "CollectionActivity@%x init", this.hashCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call precedes
        // super.onCreate and setContentView.
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // onSaveInstanceState writes warmLaunch, so its presence marks a recreation such as a
            // rotation, which the static scroll position flag then records.
            if (savedInstanceState.getBoolean("warmLaunch", false))
            {
                CollectionScrollPositionManager.IS_ROTATING = true;
            }
            _savedInstanceState = savedInstanceState;
            _drawerSavedState = savedInstanceState.getParcelable("drawer_state");
        }

        // Styles are initialized before customizeChrome and shouldHideDrawer read them.
        _chromeCustomization.initStyles();
        this.customizeChrome();

        _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        final boolean isTaskRoot = this.isTaskRoot();
        // Only a non-root instance is checked. A second copy started by the launcher, or one
        // started with the finish action that navigateTo(Uri) sends, ends itself at once.
        if (!isTaskRoot) {
            final Intent intent = this.getIntent();
            final String intentAction = intent.getAction();

            final boolean hasCategoryLauncher = intent.hasCategory(Intent.CATEGORY_LAUNCHER);
            final boolean isActionMain = Intent.ACTION_MAIN.equals(intentAction);

            // Launched from the launcher while not being the task root - finish
            if (hasCategoryLauncher && isActionMain) {
                DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");
                finish();
                return;
            }

            if ("dps.action.finish".equals(intentAction)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Started activity with ACTION_FINISH. Finishing activity.");
                finish();
                return;
            }
        }

        //Get usable dimensions of the screen excluding the system bars
        _activityDimension = _deviceUtils.getUsableScreenDimensions(this);
        _activityOrientation = _deviceUtils.getCurrentOrientation();

        // if the screen orientation is wrong, don't create the activity.
        if (this.activityInWrongOrientation()) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Not creating activity due to being in the wrong orientation");
            return;
        }

        // On preflight, check that the user still has permission to view the current publication.
        // But not if running in preview through the PhoneGap Plugin.
        if (MainApplication.isPreflight() && !this.isPreviewFromPhoneGapServer()) {
            this.checkAndRevokePreflightAccess();
        }

        _gestureDetector.reset();

        // Create the new default drawer layout
        _drawerLayout = _viewFactory.createCollectionDrawerLayout(this);

        setContentView(_drawerLayout);

        // Use the custom toolbar as the action bar
        Toolbar toolbar = (Toolbar) _drawerLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer toggle draws its indicator in the bar's home-as-up place, so the bar shows it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _hudController = _controllerFactory.createHudViewController(this);
        // Hardware volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        _hudController.setCollectionDrawerLayout(_drawerLayout);

        // The toggle keeps the HUD locked visible while the drawer is even partly out. Any slide
        // offset above 0, such as 0.3 in mid-drag, locks it, and a return to 0 unlocks it; the
        // open and close callbacks do the same at the two ends.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout,
            R.string.openDrawer, R.string.closeDrawer) {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                /**
                 * Lock the hud in order to open the drawer
                 */
                if (slideOffset > 0) {
                    _hudController.lockShown();
                }
                else {
                    _hudController.unlock();
                }
            }
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                _hudController.lockShown();
                // Hides the soft keyboard when the drawer opens, using the focused view's window
                // token; with no focused view nothing is hidden.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                _hudController.unlock();
            }
        };

        _drawerLayout.setDrawerListener(_drawerToggle);
        // When chrome customization hides the drawer, the indicator stays off, and
        // updateDrawerToggle shows an up arrow for nested content instead.
        _drawerToggle.setDrawerIndicatorEnabled(!_isDrawerDisabled);

        if (this.getIntent() != null && "dps.action.NAVTO".equals(this.getIntent().getAction())) {
            _navToUri = this.getIntent().getData();
        }

        // A nav-to target found by CollectionViewUtils overrides the NAVTO intent data set just
        // above, because it is read second.
        final String navToUrl = _collectionViewUtils.getNavToFromIntent(this.getIntent());
        if (navToUrl != null) {
            _navToUri = Uri.parse(navToUrl);
        }

        // Passes the saved bundle and the same tag under which onSaveInstanceState stores the
        // fragment with putFragment.
        _fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");
        DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) created _fragment %x", this.hashCode(), _fragment != null ? _fragment.hashCode() : 0);

        // Sync the toggle state with the drawer layout
        _drawerToggle.syncState();

        // Initialize the drawer view
        _drawerView = (DrawerView) this.findViewById(R.id.drawer_list_container);
        // The drawer view may be missing from the layout. If the context is not set yet at this
        // point, setCollectionContext later applies it together with any saved drawer state.
        if (_drawerView != null) {
            _drawerView.init();

            // Apply the collection context if it has already been set
            if (_collectionContext != null) {
                _drawerView.setCollectionContext(_collectionContext);

                if (_drawerSavedState != null) {
                    _drawerView.setDrawerState(_drawerSavedState);
                    _drawerSavedState = null;
                }
            }
        }

        _previewModeLabel = (TextView)this.findViewById(R.id.menu_preview_label);
        if (_previewModeLabel != null)
        {
            // The preview label shows only when settings report preview mode and the app is not in
            // preflight.
            if (_settingsService.isPreview() && !MainApplication.isPreflight())
            {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _previewModeLabel.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _previewModeLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                _previewModeLabel.setVisibility(View.GONE);
            }
        }

        _preflightMyProjectsButton = this.findViewById(R.id.back_to_my_projects);
        if (_preflightMyProjectsButton != null) {
            if (MainApplication.isPreflight()) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _preflightMyProjectsButton.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _preflightMyProjectsButton.setVisibility(View.VISIBLE);
                // Leaving for the project list first clears the stored preflight orientation and
                // publication, the same steps onBackPressed takes at the root of the back stack.
                _preflightMyProjectsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _preferencesService.setString("PreflightOrientation", null);
                        _preferencesService.setString("PreflightPublication", null);
                        PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
                    }
                });
            } else {
                _preflightMyProjectsButton.setVisibility(View.GONE);
            }
        }

        _socialShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose package is this app's are handled. The chosen component
                // and the element in focus are then passed to the share analytics.
                if (intent.getPackage().equals(MainApplication.getAppContext().getPackageName())) {
                    // A user has selected a sharing component
                    ComponentName componentName = (ComponentName) intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
                    CollectionElement collectionElement = getCollectionElementInFocus();
                    _socialShareService.sendAnalytics(componentName, collectionElement);
                }
            }
        };

        // The receiver is registered on the application context, which outlives the activity, so
        // onDestroy has to unregister it.
        _socialShareReceiverId = UUID.randomUUID().toString();
        this.getApplicationContext().registerReceiver(_socialShareReceiver, new IntentFilter("social.analytics." + _socialShareReceiverId));
    }

    /**
     * Applies two optional chrome colors. The article background becomes the window background,
     * and the status bar color is set only on Lollipop and later. Either step is skipped when its
     * descriptor or its color is null.
     */
    private void customizeChrome() {
        ChromeStyleDescriptor baseStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.ARTICLE);
        if (baseStyleDescriptor != null && baseStyleDescriptor.backgroundColor != null) {
            ColorDrawable colorDrawable = new ColorDrawable(baseStyleDescriptor.backgroundColor);
            this.getWindow().setBackgroundDrawable(colorDrawable);
        }

        ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
        if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
            }
        }
    }

    /**
     * A launch counts as PhoneGap preview when its extras contain the "phonegapServer" key; with
     * no extras the result is false.
     */
    private boolean isPreviewFromPhoneGapServer() {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.containsKey("phonegapServer");
    }

    /**
     * Looks up the current publication's name and, if preflight permission for it is missing,
     * shows the revoke prompt through runOnUiThread. This lets it be called from onCreate,
     * onResume and the account-list signal handler alike.
     */
    private void checkAndRevokePreflightAccess() {
        final String publicationId = MainApplication.getPublication().getCurrent().getName();
        if (!_preflightModel.isPublicationViewPermitted(publicationId)) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
                }
            });
        }
    }

    /**
     * With the drawer disabled, the action bar's up arrow shows only for an element that is not
     * top-level. With the drawer enabled, the indicator shows for a top-level element, hides for a
     * nested one, and for null depends on whether the back stack is empty. For example, a nested
     * element with the drawer enabled turns the indicator off, so the toggle shows its up arrow
     * instead.
     */
    public void updateDrawerToggle(CollectionElement collectionElement) {
        // When the toggle is null there is no point in changing the state.
        if (_drawerToggle != null) {
            if (_isDrawerDisabled) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (collectionElement != null && !collectionElement.isTopLevelCollection()) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                    }
                }
            }
            else {
                // Enable the drawer indicator depending on whether the element is a top level collection
                if (collectionElement == null) {
                    // Without an element, show the drawer indicator only when the back stack is empty
                    _drawerToggle.setDrawerIndicatorEnabled(this.getSupportFragmentManager().getBackStackEntryCount() == 0);
                }
                else if (collectionElement.isTopLevelCollection()) {
                    // If the collection is the start of the drawer, always show the drawer
                    _drawerToggle.setDrawerIndicatorEnabled(true);
                }
                else {
                    // Otherwise, hide the drawer indicator
                    _drawerToggle.setDrawerIndicatorEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This flag makes onCreate treat the next creation as a warm launch.
        outState.putBoolean("warmLaunch", true);

        // since collectionactivity's layout changes depending on orientation
        // save the fragment when activity is being saved
        // so it can be restored while in the middle of the lifecycle
        if (_fragment != null)
        {
            // The fragment is stored under the same tag that onCreate passes to the view factory.
            this.getSupportFragmentManager().putFragment(outState, "fragment_tag", _fragment);

            // If the drawer is open and there is currently not a saved drawer state,
            // then save the drawer state
            if (_drawerSavedState == null
                && _drawerLayout != null
                && _drawerView != null
                && _drawerLayout.isDrawerOpen(Gravity.LEFT)
                ) {
                DpsLog.v(DpsLogCategory.DRAWER, "onSaveInstanceState %x drawerIsOpen", this.hashCode());
                _drawerSavedState = _drawerView.getDrawerState();
            }

            if (_drawerSavedState != null) {
                outState.putParcelable("drawer_state", _drawerSavedState);
            }
        }
        else if (_savedInstanceState != null)
        {
            // With no fragment, the previous bundle is carried forward so its state is not lost
            // across repeated recreations.
            outState.putAll(_savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // If there is a saved drawer state, then open the drawer
        if (_drawerSavedState != null
            && _drawerLayout != null
            && _drawerToggle != null) {
                // The drawer is reopened only when a saved drawer state exists. Calling the
                // toggle's onDrawerOpened directly also locks the HUD and hides the keyboard, just
                // as a user opening the drawer would.
                DpsLog.v(DpsLogCategory.DRAWER, "onRestoreInstanceState %x openDrawer", this.hashCode());
                _drawerLayout.openDrawer(Gravity.LEFT);
                _drawerToggle.onDrawerOpened(_drawerLayout.findViewById(R.id.drawer));
        }
        else {
            DpsLog.v(DpsLogCategory.DRAWER, "onRestoreInstanceState %x NOT OPEN", this.hashCode());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While a recreation is pending, the rest of the start-up work is skipped, because this
        // instance is about to be replaced.
        if (this.shouldRecreate())
        {
            // Use a longer delay when the activity follows the device orientation
            this.recreateActivity(this.isDualOrientation() ? 1000 : 1);
        }
        else {
            // If the user has not yet selected their analytics preferences, prompt the user.
            if (_analyticsTracker.isOptInDialogRequired()) {
                _analyticsTracker.showEnableUsageTrackerPrompt(this);
            }
            else {
                // Re-apply the current privacy status
                _analyticsTracker.setPrivacyStatus(null);
            }

            // Push opt-in is sent again on every start, from the stored preference.
            _pushService.setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));

            _gestureListener.setRoot(this.getWindow().getDecorView());
            // Tap handling is installed only for the default HUD visibility. A touch-down on a
            // visible HUD hides it and marks it, so the confirmed single tap of that same touch
            // does not toggle it back. A tap while the HUD is hidden toggles it on, and keyboard
            // focus is dropped on every confirmed tap.
            if (_chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.DEFAULT) {
                _gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        _hudAlreadyHidden = false;
                        if ((_hudController != null) && _hudController.isVisible()) {
                            _hudController.hide();
                            _hudAlreadyHidden = true;
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            getCurrentFocus().clearFocus();
                        }
                        if ((_hudController != null) && !_hudAlreadyHidden) {
                            toggleHud();
                            return true;
                        }
                        return false;
                    }
                });
            }


            // Re-check preflight access whenever the account list is refreshed
            if (MainApplication.isPreflight() && !this.isPreviewFromPhoneGapServer()) {
                // The handler added here is removed in onStop, so it runs only while the activity
                // is started.
                _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MainApplication.isPreflight() && !this.isPreviewFromPhoneGapServer()) {
            // Repeats the onCreate permission check on every resume.
            this.checkAndRevokePreflightAccess();
        }

        // Consumes a navigation target that was left pending while there was no context or the
        // activity was stopped.
        if (_navToUri != null && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            // Null after navigation for subsequent navigations.
            _navToUri=null;
        }

        // When coming back from the background
        // clear existing animating state
        if (_hudController != null) {
            _hudController.resetState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (MainApplication.isPreflight()) {
            _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        }
    }

    /**
     * Callback for when the user selects an item in the drawer.
     *
     * @param item item that was selected
     */
    public void onDrawerItemSelected(DrawerMenuItem item) {
        // COLLECTION_ELEMENT navigation is posted to run 155 ms later while the drawer starts
        // closing below. Every handled type ends by closing the drawer; the default case returns
        // first and leaves it open.
        switch (item.type) {
            case COLLECTION_ELEMENT:
                // Handle a collection element being selected from the drawer
                final CollectionElement navTo = (CollectionElement) item.extra;
                _threadUtils.postOnUiThread(new Runnable() {
                    @Override public void run() {
                        navigateToTlcElement(navTo);
                    }
                }, 155, false);
                break;
            case SETTINGS:
                // Launch the settings activity
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case SIGN_IN:
                // The sign-in item toggles. A signed-in user is signed out; otherwise the web view
                // dialog opens only when online, with an alert when offline, and the native dialog
                // opens without any network check.
                if (_authenticationModel.isSignedIn()) {
                    _authenticationModel.signOut();
                }
                else {
                    if (_authenticationModel.isAuthenticationUsingWebView()) {
                        if (_networkUtils.isOnline()) {
                            WebViewAuthenticationFragment.showAuthenticationDialog(this);
                        }
                        else {
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.authenticationNoNetwork)
                                    .setPositiveButton(R.string.alert_ok, null)
                                    .create()
                                    .show();
                        }
                    }
                    else {
                        NativeAuthenticationFragment.showAuthenticationDialog(this);
                    }
                }

                break;
            case TEST_ACTIVITY:
                intent = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
                startActivity(intent);
                break;
            default:
                return;
        }

        // A drawer item has been chosen - close the drawer
        _drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Override the default touch events so that they are monitored
     * by the {@link DpsGestureDetector}.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
        // Touch events that child views did not consume go to the shared gesture detector, whose
        // listener was given the decor view in onStart.
        return _gestureDetector.onTouchEvent(ev);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Renderer logging and bitmap release run only when the activity is finishing, not when it
        // is destroyed for recreation.
        if (this.isFinishing())
        {
            // Log resource information and release bitmaps when the activity finishes
            _rendererFactory.logResourceInformation();
            _bitmapFactory.releaseResources();
        }

        // HUD, share receiver and drawer adapter teardown happen on every destroy, recreation
        // included.
        if (_hudController!=null) _hudController.onDestroy();

        if (_socialShareReceiver != null) {
            this.getApplicationContext().unregisterReceiver(_socialShareReceiver);
        }

        if (_drawerView != null)
        {
            _drawerView.getDrawerAdapter().onDestroy();
        }

        _analyticsTracker.dismissEnableUsageTrackerPrompt();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onCreateOptionsMenu()", getClass().getSimpleName(), this.hashCode());
        // Do not create the menu if we are in the wrong orientation
        if (this.activityInWrongOrientation()) {
            return false;
        }

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.activity_article, menu);
        _menu = menu;
        _hudController.setActionBarMenu(_menu);
        // When performance mode is on, six extra items are added in group 1 with ids 1 to 6;
        // onOptionsItemSelected matches those plain ids.
        if (MainApplication.isPerformance())
        {
            menu.add(1, 1, Menu.NONE, "Enable Performance Log");
            menu.add(1, 2, 1, "Disable Performance Log");
            menu.add(1, 3, 2, "Write Performance Log");
            menu.add(1, 4, 3, "Delete Performance Log");
            menu.add(1, 5, 4, "Write Network Log");
            menu.add(1, 6, 5, "Write Code Coverage Data");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The order of handling matters. The fragment gets the item first, then the drawer toggle,
        // which consumes the home tap while its indicator is enabled, and only after that is home
        // treated as up navigation.
        if (_fragment != null && _fragment.onOptionsItemSelected(item)) return true;

        if (_drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation first records referral metrics. At the root of the back stack it jumps
            // to the first viewable element of the drawer collection's leading chunk, skipping a
            // shell collection, a missing chunk or an empty one; deeper in the stack it acts as a
            // back press.
            CollectionContext collectionContext = _fragment.getCollectionContext();
            if (collectionContext != null) {
                _referralMetrics.setMetrics(collectionContext.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
            }
            if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // When on the top of the backstack, go to the first element of the drawer collection
                if (collectionContext != null) {
                    Collection drawerCollection = _collectionContext.getDrawerCollection();
                    if (!drawerCollection.isShell()) {
                        ISignalingPagedChunk topLevelCollectionChunk = drawerCollection.getLeadingChunk();
                        if (topLevelCollectionChunk != null) {
                            List<CollectionElement> masterCollectionElements = new ArrayList<CollectionElement>(topLevelCollectionChunk.getViewableElements());
                            if (!masterCollectionElements.isEmpty()) {
                                navigateToTlcElement(masterCollectionElements.get(0));
                            }
                        }
                    }
                }
            }
            else {
                // Back press immediately
                onBackPressed();
            }
            return true;
        }
        else if (itemId == R.id.social_share_button) {
            actionSocialShare();
            return true;
        }
        else if (itemId == R.id.refresh_button) {
            refreshCollection();
            return true;
        }
        else if (itemId == 1) {
            PerformanceLogger.isPerformanceLogEnabled = true;
            return true;
        }
        else if (itemId == 2) {
            PerformanceLogger.isPerformanceLogEnabled = false;
            return true;
        }
        else if (itemId == 3) {
            PerformanceLogger.writePerformanceMetricToFile();
            return true;
        }
        else if (itemId == 4) {
            PerformanceLogger.deletePerformanceMetricFile();
            return true;
        }
        else if (itemId == 5) {
            PerformanceLogger.writeNetworkLog();
            return true;
        }
        else if (itemId == 6) {
            GenerateCoverageReport.write();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the focused element only when the publication enables sharing and the element wraps
     * an Article. The receiver id lets the chosen-target broadcast reach this instance's receiver
     * for analytics.
     */
    public void actionSocialShare() {
        CollectionElement collectionElement = getCollectionElementInFocus();
        UnversionedReference<Publication> publicationRef = _collectionContext.getPublication();
        if (collectionElement != null && publicationRef != null) {
            Publication publication = publicationRef.getCurrent();
            ContentElement contentElement = collectionElement.getContentElement();
            if (publication != null && publication.isSocialSharingEnabled() && contentElement instanceof Article) {
                // Social Sharing is only supported for article elements
                startActivity(_socialShareService.getShareIntent(this.getApplicationContext(), collectionElement, _socialShareReceiverId));
            }
            else {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Social sharing only available for articles");
            }
        }
    }

    /**
     * For example, after "cats" is submitted, typing "cat" clears the stored query, so submitting
     * "cats" again runs a new search; text equal to the stored query keeps it.
     */
    @Override public boolean onQueryTextChange(String newText) {
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - onQueryTextChange(): %s", getClass().getSimpleName(), this.hashCode(), newText);
        // Once the text differs from the last submitted query, allow that query to be searched again.
        if (newText == null || !newText.equals(_lastSubmittedSearchQuery)) {
            _lastSubmittedSearchQuery = null;
        }
        return false;
    }

    @Override public boolean onQueryTextSubmit(String query) {
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - onQueryTextSubmit(): %s", getClass().getSimpleName(), this.hashCode(), query);
        // Let the search view handle the submission; the search arrives through onNewIntent.
        return false;
    }

    @Override protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onNewIntent()", getClass().getSimpleName(), this.hashCode());
        // A nav-to target is stored for onResume to consume, whichever branch below handles the
        // rest of the intent.
        final String navToUrl = _collectionViewUtils.getNavToFromIntent(intent);
        if (navToUrl != null)
        {
            DpsLog.d(DpsLogCategory.ACTIVITY, "onNewIntent() navTo: %s", navToUrl);
            _navToUri = Uri.parse(navToUrl);
        }

        // This method handles incoming searches - ACTION_SEARCH being sent from the search box
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && MainApplication.getPublication().getCurrent().isSearchEnabled()) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            DpsLog.d(DpsLogCategory.ACTIVITY, "onNewIntent() %s: %s", Intent.ACTION_SEARCH, query);

            // Cannot complete a search if there is no collection context!
            if (_collectionContext == null) {
                DpsLog.e(DpsLogCategory.ACTIVITY, "CollectionContext was null when handling a search.");
                return;
            }
            else if (query == null) {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Search query was null");
                return;
            }
            else if (query != null && query.equals(_lastSubmittedSearchQuery)) {
                // A search has been submitted that is not null and exactly equal to the most recently submitted search - dont proceed.
                DpsLog.d(DpsLogCategory.ACTIVITY, "Search query did not change from the previous submission. Ignoring search.");
                return;
            }

            // The query is stored only after all checks pass, so a rejected search does not block
            // a later identical one.
            _lastSubmittedSearchQuery = query;

            // Skip tracking the next view; the search itself is tracked
            _collectionEvents.ignoreNextView();
            _searchEvents.setSearchTerm(query);
            _searchEvents.trackSearchExecution(_collectionContext.getCollectionElement());

            final LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            // Without flushing, the search result is pushed onto the back stack as a new fragment.
            this.navigateTo(loadAt, null, false);
        } else if (MainApplication.isPreflight() && intent.hasExtra("PreflightPublication")) {
            String activityPublicationName = intent.getExtras().getString("PreflightPublication");
            String currentPublicationName = null;
            if (activityPublicationName != null && _collectionContext != null)
            {
                final UnversionedReference<Publication> publicationRef = _collectionContext.getPublication();
                if (publicationRef != null)
                {
                    final Publication currentPublication = publicationRef.getCurrent();
                    if (currentPublication != null) currentPublicationName = currentPublication.getName();
                }
            }

            // Objects.equals treats two nulls as equal. With no context the current name stays
            // null, so any non-null requested name differs and triggers a reset.
            if (!Objects.equals(currentPublicationName, activityPublicationName))
            {
                this.resetAndRecreateActivity();
            }
        } else if (intent.hasExtra(DpsFcmListenerService.INTENT_SOURCE) && intent.getStringExtra(DpsFcmListenerService.INTENT_SOURCE).equals(DpsFcmListenerService.PUSH)) {
            // Keep the push notification intent as the activity's intent
            this.setIntent(intent);
        }
        else {
            final LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            // Any other intent navigates only when it carries a sideloading LoadAt.
            if (loadAt != null && loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING) {
                // Navigate to sideloaded content
                this.navigateTo(loadAt, null, false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A latched recreation runs only if the orientation or multi-window size is still wrong:
        // immediately when resumed, otherwise after 1 ms. If it is right again, the latch clears
        // and the drawer toggle receives the new configuration.
        if (shouldRecreate())
        {
            if (this.activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow())
            {
                // The orientation or size is still wrong, recreate the activity.
                if (this.isActivityResumed()) {
                    DpsLog.d(DpsLogCategory.ACTIVITY, "[%x] Activity has resumed. Recreating activity immediately.", this.hashCode());
                    this.recreateActivity(0);
                }
                else {
                    DpsLog.w(DpsLogCategory.ACTIVITY, "[%x] Activity has not resumed. Recreating activity with a delay.", this.hashCode());
                    this.recreateActivity(1);
                }
                return;
            }
            else
            {
                // The orientation is correct again, so no recreate is needed.
                _shouldRecreate = false;
            }
        }

        if (_drawerToggle != null) {
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Runs the preflight permission check again whenever the account list refreshes; onStart adds
     * it and onStop removes it.
     */
    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override public void onDispatch(List<MasterAccount> data) {
            checkAndRevokePreflightAccess();
        }
    };

    /**
     * Once true, the result stays latched and is not evaluated again. Otherwise it becomes true
     * only when the activity is not stopped, the screen is on, and either the orientation is wrong
     * or the multi-window size changed. For example, a rotation while the screen is off leaves it
     * false.
     */
    public boolean shouldRecreate()
    {
        if (!_shouldRecreate)
        {
            final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            final boolean isScreenOn;

            // isInteractive() replaces isScreenOn() from API level 20
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = powerManager.isInteractive();
            }
            else {
                isScreenOn = powerManager.isScreenOn();
            }

            _shouldRecreate = !this.isActivityStopped()
                && isScreenOn
                && (this.activityInWrongOrientation()
                || isActivityDimensionChangedInMultiWindow()
                );
        }

        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - shouldRecreate=%s", getClass().getSimpleName(), this.hashCode(), _shouldRecreate);
        return _shouldRecreate;
    }

    private boolean isActivityDimensionChangedInMultiWindow() {
        boolean dimensionChanged = false;
        // Only in multi-window mode on Android N and later can this report a change. It compares
        // the current usable width and height with those captured in onCreate; for example,
        // 1080x1920 against a resized 1080x960 counts as changed.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && this.isInMultiWindowMode()) {
            final Dimension currentDimension = _deviceUtils.getUsableScreenDimensions(this);
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:%s", !_activityDimension.equals(currentDimension));
            if (_activityDimension.width != currentDimension.width || _activityDimension.height != currentDimension.height) {
                dimensionChanged = true;
            }
        }
        else {
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:false");
        }
        return dimensionChanged;
    }

    private boolean activityInWrongOrientation() {
        // Wrong if either the app-required orientation check or the device orientation check says
        // so.
        return activityInWrongOrientationFromApp() || activityInWrongOrientationFromDevice();
    }

    private boolean activityInWrongOrientationFromApp()
    {
        // The app check runs once per instance and caches setOrientation's result. On N and later,
        // a true result is turned into false while in multi-window mode.
        if (_activityInWrongOrientation == null) {
            _activityInWrongOrientation = _deviceUtils.setOrientation(this);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && _activityInWrongOrientation) {
                _activityInWrongOrientation = !this.isInMultiWindowMode();
            }
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from app:%s", _activityInWrongOrientation);
        return _activityInWrongOrientation;
    }

    private boolean activityInWrongOrientationFromDevice() {
        boolean isWrongOrientation = false;
        // The device check applies only when the activity follows the user's orientation, or is in
        // multi-window mode on N and later. It then compares the current orientation with the one
        // captured in onCreate, so any rotation after creation counts as wrong.
        if (this.isDualOrientation() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && this.isInMultiWindowMode())) {
            if (_activityOrientation!=_deviceUtils.getCurrentOrientation()) {
                isWrongOrientation=true;
            }
            else {
                isWrongOrientation=false;
            }
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from device:%s", isWrongOrientation);
        return isWrongOrientation;
    }

    private boolean isDualOrientation() {
        // Dual orientation means the requested orientation is SCREEN_ORIENTATION_USER.
        return this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    /**
     * Recreate the activity, immediately or after the given delay
     *
     * @param delayMillis - Delay in milliseconds to wait to recreate activity
     */
    private void recreateActivity(final long delayMillis) {
        // Both paths end in the overridden recreate, which does nothing unless _shouldRecreate is
        // set and no recreation has started yet. A nonzero delay is posted to the UI thread.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - recreateActivity()", getClass().getSimpleName(), this.hashCode());
        // Suppress layout of drawer view so drawer does not flash when rotated
        if (_drawerView != null) {
            _drawerView.setSuppressLayout(true);
        }

        if (delayMillis == 0) {
            recreate();
        }
        else {
            _threadUtils.postOnUiThread(new Runnable() {
                @Override public void run() {
                    recreate();
                }
            }, delayMillis, false);
        }
    }

    /**
     * When switching publications, we need to make sure to reset the FragmentManager
     * and then call recreate. resetAndRecreate's sole purpose is to be used
     * inside onNewIntent so the previous fragment is not returned.
     */
    private void resetAndRecreateActivity()
    {
        // Removing every fragment, clearing _fragment and setting the latch all happen in one
        // posted runnable before recreate. That way the recreate gate passes and no old fragment
        // is restored.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - resetAndRecreateActivity()", getClass().getSimpleName(), this.hashCode());
        // onNewIntent is called BEFORE onResume, so we need to remove all fragments so
        // onResume does not reinstate the previous fragment stack.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();

                List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    for (Fragment fragment : fragments) {
                        // Null entries in the fragment list are skipped, and all remaining
                        // fragments are removed in one transaction.
                        if (fragment != null) transaction.remove(fragment);
                    }
                    transaction.commit();
                }
                _fragment = null;
                _shouldRecreate = true;
                recreate();
            }
        }, 1, false);
    }

    @Override
    public void recreate() {
        // Gate shared by every recreation path: it calls the platform recreate once per instance,
        // and only while the latch is set.
        if (!_calledRecreate && _shouldRecreate) {
            _calledRecreate = true;
            DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - CALLING RECREATE", getClass().getSimpleName(), this.hashCode());
            super.recreate();
        }
    }

    @Override public void onBackPressed() {
        if (MainApplication.isPerformance())
        {
            PerformanceLogger.startTimeStamp("backButton", "back button pressed");
        }

        // Check if we are in the middle of a hero transition
        if (_fragment != null && _fragment.getTransitionView() != null)
        {
            _fragment.getTransitionView().setVisibility(View.VISIBLE);
        }

        // no matter what, close the drawer when navigating
        _drawerLayout.closeDrawers();

        // At the root of the back stack in preflight, outside PhoneGap preview, back clears the
        // stored preflight choices and returns to the project drawer instead of leaving the
        // activity.
        if (MainApplication.isPreflight() && !this.isPreviewFromPhoneGapServer() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            _preferencesService.setString("PreflightOrientation", null);
            _preferencesService.setString("PreflightPublication", null);

            PreflightNavigator.goToDrawerActivity(this);
        }
        else {
            super.onBackPressed();

            // Pick up the collection fragment that is now on top after the back stack pop
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) has _fragment %x", this.hashCode(), _fragment != null ? _fragment.hashCode() : 0);
            // Every pushed fragment uses the tag "fragment_tag", so after the pop this lookup
            // returns the fragment now showing, and its context is applied again to the drawer and
            // toggle.
            _fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) update _fragment to %x", this.hashCode(), _fragment != null ? _fragment.hashCode() : 0);
            if (_fragment!=null && _fragment.getCollectionContext() != null)
            {
                setCollectionContext(_fragment.getCollectionContext());
            }
        }

        if (MainApplication.isPerformance())
        {
            PerformanceLogger.endTimeStamp("backButton", "back button pressed");
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle collection navigation controller back/replay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes first to the collection's navigation controller, after referral
            // metrics record the back gesture. Only if the controller does not consume the key
            // does the default handling run.
            CollectionContext context = _fragment.getCollectionContext();
            if (context != null) {
                _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);
                NavigationController nav = context.getNavigationController();
                if(nav!=null) {
                    if (nav.handleBackNavigation())
                    {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only populates accessibility events on the first activity launch
     * @param event the event to populate
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Later calls report the event as populated without filling it.
        boolean result;
        if (MainApplication.getIsFirstActivityLaunch())
        {
            MainApplication.setIsFirstActivityLaunch(false);
            result = super.dispatchPopulateAccessibilityEvent(event);
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * Refresh a collection by checking for an update in the background
     */
    private void refreshCollection() {
        // Only a focused Collection is refreshed. The update check runs on the background executor
        // and skips shell content.
        final CollectionElement element = this.getCollectionElementInFocus();
        if (element.getContentElement() instanceof Collection)
        {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!element.getContentElement().isShell()) {
                        element.getUnversionedReference().checkForUpdate();
                    }
                }
            });
        }
    }

    private CollectionElement getCollectionElementInFocus() {
        // Reads the focus element from the current fragment's scroll position; returns null when
        // the fragment has no context.
        return (_fragment.getCollectionContext() != null ? _fragment.getCollectionContext().getScrollPositionManager().getScrollPosition().getFocusElement() : null);
    }

    public HudViewController getHudViewController() {
        return _hudController;
    }

    /**
     * Sets the CollectionContext for the root of the current backstack. This is used
     * to initialize the drawer with relevant data from the displayed content.
     *
     * @param context CollectionContext of the displayed fragment
     */
    public void setCollectionContext(CollectionContext context) {
        // Also called after a back press, with the restored fragment's context.
        _collectionContext = context;
        DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity@%x setCollectionContext", this.hashCode());
        if (_drawerView != null) {
            _drawerView.setCollectionContext(context);

            // _drawerSavedState is set only on initial load after rotate state changes
            if (_drawerSavedState != null) {
                _drawerView.setDrawerState(_drawerSavedState);
                _drawerSavedState = null;
            }
        }

        // Update the toggle just in case it is initialized before the context. The top-level
        // collection's browse page, which a local collection holds at the start, is the top level.
        final CollectionElement focus = context.getCollectionElementInFocus();
        // Example: when focus is the drawer's own element, that element is passed and, being
        // top-level, enables the drawer indicator; otherwise the context's collection element
        // decides.
        this.updateDrawerToggle(focus != null && focus == context.getDrawerCollectionElement() ? focus : context.getCollectionElement());

        // If a nav to is pending, continue with it
        if (_navToUri != null && !this.isActivityStopped()) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            // Null after navigation for subsequent navigations.
            _navToUri=null;
        }
    }

    public void navigateTo(Uri url) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: %s", url);
        // If the activity is stopped or has no context yet, keep the uri for later
        if (!this.isActivityStopped() && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(url);
        }
        else {
            _navToUri = url;
        }

        // If we are getting a navTo to an activity that was stopped, we need to restart the activity.
        if (this.isActivityStopped()) {
            // While stopped, the target waits in the static field, and a CollectionActivity intent
            // with the finish action is started in a new task. onCreate finishes such an instance
            // at once whenever it is not the task root.
            Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
            intent.setAction("dps.action.finish");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppContext().startActivity(intent);
        }

        // Dismiss any paywall dialog that may be showing
        PaywallDialogFragment.dismissDialog(this);
    }

    public void navigateTo(LoadAt loadAt, View sharedElement) {
        // Plain navigation never flushes the back stack.
        this.navigateTo(loadAt, sharedElement, false);
    }

    @SuppressLint("NewApi")
    public void navigateTo(final LoadAt loadAt, final View sharedElement, boolean flushBackStack)
    {
        // There are three paths. Flushing restarts the activity in a cleared task, with the LoadAt
        // as an extra. A fragment that is not resumed defers the call until its resumed signal
        // fires once, then retries on the UI thread. Otherwise a new CollectionFragment replaces
        // the current one on the back stack, with transitions on Lollipop and later.
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: loadAt=%s, flushBackStack=%b", loadAt, flushBackStack);
        // Start a new task with the collection activity at the given LoadAt.
        if (flushBackStack)
        {
            Intent intent = new Intent(this, CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // overridePendingTransition(0,0), together with the NO_ANIMATION flag, suppresses the
            // switch animation.
            overridePendingTransition(0,0);
        }
        // if the fragment is not resumed, wait until it is, then perform the navigateTo
        else if (_fragment != null && !_fragment.isResumed())
        {
            _fragment.getResumedSignal().addOnce(new Signal.Handler<Void>() {
                @Override public void onDispatch(Void data) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            navigateTo(loadAt, sharedElement, flushBackStack);
                        }
                    });
                }
            });
        }
        else
        {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            TransitionInflater inflator = TransitionInflater.from(this);
            Transition trans = null;

            if (_fragment != null && inflator != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                // Fade out the current CollectionFragment after the move transition and fade it back in on return
                trans = inflator.inflateTransition(android.R.transition.move);
                Fade exit = new Fade();
                // The exit fade waits for the move transition: a move lasting 300 ms delays the
                // fade by 300 ms.
                exit.setStartDelay(trans.getDuration());
                _fragment.setExitTransition(exit);
                Fade reenter = new Fade();
                _fragment.setReenterTransition(reenter);
            }

            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) addToBackStack _fragment %x", this.hashCode(), _fragment != null ? _fragment.hashCode() : 0);
            // From here on, _fragment points to the new fragment, so the transition listeners
            // below and any later calls act on it.
            _fragment = new CollectionFragment();

            // Kitkat and older don't support transitions so this will be skipped
            if (inflator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (sharedElement != null)
                {
                    // Show the transition view
                    if (sharedElement instanceof ImageCardView)
                    {
                        ((ImageCardView) sharedElement).showTransitionView();
                    }

                    // This handles the hero transition from the entering view
                    _fragment.setSharedElementEnterTransition(trans);

                    // This handles the hero transition from the exiting view
                    Transition sharedReturn = inflator.inflateTransition(android.R.transition.move);
                    _fragment.setSharedElementReturnTransition(sharedReturn);
                    sharedReturn.addListener(new SimpleTransitionListener() {
                        @Override public void onTransitionEnd(Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // Bring down the transition view since the transition is finished
                                    ((ImageCardView) sharedElement).hideTransitionView();
                                }
                            });
                        }
                    });
                }
                if (trans!=null) {
                    trans.addListener(new SimpleTransitionListener() {
                        @Override public void onTransitionEnd(Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // Hide the new fragment's transition view once the transition is finished
                                    _fragment.hideTransitionView();
                                }
                            });
                        }
                    });
                }
            }

            DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "Navigating to LoadAt: %s", loadAt);
            if (loadAt != null)
            {
                Bundle arguments = new Bundle();
                arguments.putSerializable("load_at", loadAt);
                _fragment.setArguments(arguments);
            }

            if (sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // If there is a shared element involved, add it
                View transitionView = ((ImageCardView)sharedElement).getTransitionView();
                _fragment.setTransitionName(transitionView.getTransitionName());
                transaction.addSharedElement(transitionView, transitionView.getTransitionName());
            }

            // Using the same tag for every fragment lets onBackPressed find the current one with
            // findFragmentByTag after a pop.
            transaction.addToBackStack(null);
            transaction.replace(R.id.collection_container, _fragment, "fragment_tag");
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) switch to _fragment %x", this.hashCode(), _fragment.hashCode());
            transaction.commit();
        }
    }

    private void navigateToTlcElement(CollectionElement collectionElement) {
        // If this is the root of the drawer, just navTo without resetting the root collection.
        CollectionContext collectionContext = _fragment.getCollectionContext();
        if (collectionContext!=null && collectionContext.getCollection().equals(collectionContext.getDrawerCollection())) {
            NavigationController navController = collectionContext.getNavigationController();
            // Animation follows the top-level collection's horizontal navigation setting, and the
            // navigation controller's back stack is cleared after the move.
            boolean animate = ((Collection) MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement()).isHorizontalNavigationEnabled();
            navController.navTo(collectionElement, animate);
            navController.clearBackStack();
        }
        else {
            // This is a sub-collection: reset the root to the selected TLC content
            // and navigate to it with a fresh back stack.

            // Set & update the top level content to the new content, without animation
            CollectionElement topLevelContent = MainApplication.getPublication().getCurrent().getTopLevelContent();
            // The selection is stored by element name as the top-level content's scroll position
            // and persisted in the background, so the restarted activity opens at it.
            topLevelContent.setScrollPosition(new CollectionScrollPosition(collectionElement.getContentElement().getName()), new NavigationController.ScrollDescriptor(this, false), false);
            topLevelContent.backgroundPersist();
            // Create a LoadAt so the fragment knows what content to use
            LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelContent.getId(), collectionContext);
            // Flushing restarts the activity in a cleared task, dropping the whole back stack.
            navigateTo(loadAt, null, true);
        }
    }

    public void navigateToParent() {
        // Captures the current collection element and lets NavToParentRunnable keep popping until
        // that element changes.
        _threadUtils.postOnUiThread(new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()), 0, false);
    }

    /**
     * Pops one back stack entry per run and posts itself again while the collection element is
     * unchanged. For example, if two stacked fragments show the same collection, two pops happen.
     * It stops once the back stack is empty.
     */
    private class NavToParentRunnable implements Runnable {
        private final CollectionElement _currentCollectionElement;
        NavToParentRunnable(CollectionElement collectionElement) {
            _currentCollectionElement = collectionElement;
        }

        @Override public void run() {
            if (CollectionActivity.this.getSupportFragmentManager().getBackStackEntryCount() != 0) {
                onBackPressed();
                // If the collection element did not change, navigate farther.
                if (_fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement) {
                    _threadUtils.postOnUiThread(new NavToParentRunnable(_currentCollectionElement), 0, false);
                }
            }
        }
    }

    public void toggleHud() {
        final ChromeCustomization.HudVisibility hudVisibility = _chromeCustomization.getHudVisibility();
        // Only DEFAULT visibility lets the user toggle the HUD; other modes just log.
        if (hudVisibility != ChromeCustomization.HudVisibility.DEFAULT) {
            DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "User can only toggle HUD when HudVisibility is DEFAULT. Currently %s", hudVisibility);
        }
        else if (_hudController != null) {
            _hudController.toggle();
        }
    }

    public CollectionFragment getFocusCollectionFragment() {
        // Returns the fragment currently on top, which navigateTo and onBackPressed keep up to
        // date.
        return _fragment;
    }

    public boolean isSupportActionModeActive() {
        return _isSupportActionModeActive;
    }

    @Override public void onSupportActionModeStarted(ActionMode mode) {
        // Below Lollipop, the action mode is tracked and finished when the focused item changes.
        // On every version the HUD stays shown while the mode is active.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && _fragment != null) {
            CollectionContext context = _fragment.getCollectionContext();
            if (context != null) {
                context.getScrollPositionManager().getPositionChangedSignal().add(this._collectionScrollPositionChangeHandler);
            }
            _actionMode = mode;
            _isSupportActionModeActive = true;
        }

        _hudController.lockShown();
        super.onSupportActionModeStarted(mode);
    }

    @Override public void onSupportActionModeFinished(ActionMode mode) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && _fragment != null) {
            // Removes the same handler that was added when the mode started.
            CollectionContext context = _fragment.getCollectionContext();
            if (context != null) {
                context.getScrollPositionManager().getPositionChangedSignal().remove(this._collectionScrollPositionChangeHandler);
            }
            _isSupportActionModeActive = false;
        }

        _hudController.unlock();
        super.onSupportActionModeFinished(mode);
    }

    /**
     * Finishes the tracked action mode when the scroll position's focus index changes, for example
     * from 3 to 4. Other property changes, or an unchanged index, do nothing.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> data) {
            if ("scrollPosition".equals(data.getPropertyName())) {
                int newFocusIndex = ((CollectionScrollPosition) data.getNewValue()).getFocusIndex();
                int oldFocusIndex = ((CollectionScrollPosition) data.getOldValue()).getFocusIndex();
                if (newFocusIndex != oldFocusIndex && _actionMode != null) {
                    _actionMode.finish();
                }
            }
        }
    };
}
