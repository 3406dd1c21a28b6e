/*
 * A drawer layout whose touch handling and margins depend on injected services. The constructor
 * injects its fields, reads whether the drawer is hidden, and posts updateLayout to the UI thread.
 * updateLayout offsets the toolbar, drawer and app bar for the status bar and the soft navigation
 * bar. setActivity supplies the activity used for the navigation-bar queries and registers a
 * handler that reruns updateLayout when the device-flipped signal fires. A gesture that starts in
 * the left edge strip, or arrives while the drawer is visible, goes to the DrawerLayout. When the
 * drawer is disabled, openDrawer and both touch methods do nothing.
 */
package com.prirerex.Android.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.drawer.DrawerAdapter;
import com.prirerex.Android.collectionview.drawer.DrawerView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Special subclass of DrawerLayout, that places the toolbar and drawer below the status bar
 * and clear of the soft navigation bar.
 */
public class CollectionDrawerLayout extends DrawerLayout{

    /**
     * Pixel width of the left-edge strip, rounded from a dimension resource. It is read once, when
     * the class loads, through the application context, so every instance shares it.
     */
    public static final int SWIPE_OPEN_THRESHOLD = Math.round(MainApplication.getAppContext().getResources().getDimension(R.dimen.drawer_swipe_open_threshold));

    /**
     * These are package-visible so the generated inject adapter can assign them, and they stay
     * null until the constructor's inject call.
     */
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Set by a down event inside the edge strip, or by any event while the drawer shows, and
     * cleared on up or cancel; it keeps the rest of that gesture going to the DrawerLayout.
     */
    private boolean _forceConsumeGesture = false;
    /**
     * Read once in the constructor; while it is true, openDrawer does nothing and both touch
     * methods return false.
     */
    private boolean _isDrawerDisabled = false;
    /**
     * Activity used to query the soft navigation bar size and position when laying out.
     */
    private Activity _activity = null;

    /**
     * Recomputes the margins when the activity signals a flip, so they follow the new navigation
     * bar position.
     */
    private final Signal.Handler<Void> _deviceFlippedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void arg) {
            updateLayout();
        }
    };

    public CollectionDrawerLayout(Context context) {
        this(context, null);
    }

    public CollectionDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The activity must be a DpsActivity or the cast throws; each call adds the handler again.
     */
    public void setActivity(Activity activity) {
        _activity = activity;
        ((DpsActivity)_activity).getDeviceFlippedSignal().add(_deviceFlippedHandler);
    }

    public CollectionDrawerLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Injection has to come before the next line reads _chromeCustomization, which is null
        // until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Read chromeCustomization to know if the drawer should be hidden
        _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        // Posted rather than run at once, because updateLayout finds the toolbar and drawer
        // children by id and they are not yet added while the constructor runs.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override public void run() {
                updateLayout();
            }
        }, 0L, true);
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "createCollectionDrawerLayout");
    }

    @Override
    public void openDrawer(int gravity) {
        if (!_isDrawerDisabled) {
            super.openDrawer(gravity);
            DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x openDrawer", hashCode());
            // After opening, the adapter refreshes if needed and the list scrolls to the selected
            // item; if there is no drawer view, this step is skipped.
            DrawerView drawerView = (DrawerView) findViewById(R.id.drawer_list_container);
            if (drawerView != null) {
                DrawerAdapter drawerAdapter = drawerView.getDrawerAdapter();
                if (drawerAdapter != null) {
                    drawerAdapter.updateIfNeeded();
                }
                drawerView.scrollToSelectedItem();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if (!_isDrawerDisabled) {
            // With a threshold of 40 px, a down at raw x 25 starts forcing; a down at x 60 is
            // handled only if the drawer is already visible.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down event close to the left edge starts a gesture that may open the drawer
                if (event.getRawX() < SWIPE_OPEN_THRESHOLD) {
                    _forceConsumeGesture = true;
                }
            }

            // Force the consuming of the gesture until we see an up or cancel, meaning that
            // we've reached the end of the gesture.
            if (_forceConsumeGesture || isDrawerVisible(Gravity.LEFT)) {
                // The up or cancel event clears the flag but is still passed to super below, so
                // the DrawerLayout sees the gesture end.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    _forceConsumeGesture = false;
                }
                else {
                    _forceConsumeGesture = true;
                }

                super.onTouchEvent(event);
                // Returning true makes this view the receiver for the remaining events of the
                // gesture.
                intercept = true;
            }
        }

        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (!_isDrawerDisabled) {
            // Focus is requested on every intercept check while the drawer is enabled.
            requestFocus();

            // Only intercept while the drawer is visible
            if (isDrawerVisible(Gravity.LEFT)) {
                // While the drawer is hidden, children keep their events, and an edge swipe
                // reaches onTouchEvent only through events they leave unconsumed.
                intercept = super.onInterceptTouchEvent(ev);
            }
        }
        return intercept;
    }

    /**
     * Any spec mode is turned into EXACTLY at the same size, because DrawerLayout requires exact
     * specs; for example, AT_MOST 1080 becomes EXACTLY 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measure at exactly the size that was given
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    /**
     * Updates margins so that the toolbar appears below the status bar, instead of behind it.
     */
    private void updateLayout() {
        View toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        // The toolbar's top margin is set even when the HUD is always off.
        toolbarLayoutParams.topMargin = _deviceUtils.getStatusBarHeight();

        // ALWAYS_OFF skips all drawer and app bar adjustments below.
        if (_chromeCustomization.getHudVisibility() != ChromeCustomization.HudVisibility.ALWAYS_OFF) { // Only lay out hud if it's visible at some point
            View drawerContainer = findViewById(R.id.drawer);
            DrawerLayout.LayoutParams drawerLayoutParams = (DrawerLayout.LayoutParams) drawerContainer.getLayoutParams();
            View appbar = findViewById(R.id.app_bar_layout);
            FrameLayout.LayoutParams appBarLayoutParams = (FrameLayout.LayoutParams)appbar.getLayoutParams();
            drawerLayoutParams.topMargin = _deviceUtils.getStatusBarHeight();

            // The width is read before the switch but is used only by the RIGHT and LEFT cases.
            int softNavBarWidth = _deviceUtils.getSoftNavigationBarWidthInActivity(_activity);

            switch (_deviceUtils.getSoftNavigationBarPosition(_activity)) {
                // A bottom bar lifts the drawer's bottom edge and clears any side offsets.
                case BOTTOM:
                    int height = _deviceUtils.getSoftNavigationBarHeightInActivity(_activity);
                    drawerLayoutParams.bottomMargin = height;
                    appBarLayoutParams.leftMargin = 0;
                    appBarLayoutParams.rightMargin = 0;
                    drawerContainer.setPadding(0, 0, 0, 0);
                    break;
                case RIGHT:
                    drawerLayoutParams.bottomMargin = 0;
                    appBarLayoutParams.leftMargin = 0;
                    appBarLayoutParams.rightMargin = softNavBarWidth;
                    drawerContainer.setPadding(0, 0, 0, 0);
                    break;
                // The drawer content is padded on its left and the app bar shifted right by the
                // bar width, so neither sits under the bar.
                case LEFT:
                    appBarLayoutParams.leftMargin = softNavBarWidth;
                    appBarLayoutParams.rightMargin = 0;
                    drawerLayoutParams.bottomMargin = 0;
                    drawerContainer.setPadding(softNavBarWidth, 0, 0, 0);
                    break;
                // For any other position, the app bar margins and the drawer's bottom margin and
                // padding keep their previous values; only the top margins set above change.
                default:
                    break;
            }
        }

    }
}
