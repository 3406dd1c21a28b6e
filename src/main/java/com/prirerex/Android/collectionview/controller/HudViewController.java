package com.prirerex.Android.collectionview.controller;

import android.app.SearchManager;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.pinning.PinView;
import com.prirerex.Android.collectionview.view.CollectionDrawerLayout;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

/**
 * The HUD of the collection activity: the app bar with the toolbar (title, drawer toggle) and its
 * menu (search, share, refresh). A tap toggles it when the chrome's HUD visibility is DEFAULT;
 * ALWAYS_ON keeps it shown and ALWAYS_OFF or STATUS_BAR_ONLY keep the app bar hidden. While it is
 * locked shown (drawer open, action mode), hiding it does nothing.
 */
public class HudViewController {

    private static final long ANIMATION_DURATION_MS = 200;

    private final CollectionActivity _activity;
    private final ThreadUtils _threadUtils;
    private final ChromeCustomization _chromeCustomization;
    private final FontUtils _fontUtils;
    private final SearchEvents _searchEvents;
    private final ViewFactory _viewFactory;

    private View _appBar = null;
    private Toolbar _toolbar = null;
    private PinView _pinView = null;
    private Menu _menu = null;
    private boolean _isVisible = true;
    private int _lockCount = 0;
    private ContentElement _focusContent = null;

    public HudViewController(CollectionActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
                             BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
                             AuthenticationModel authenticationModel, ViewFactory viewFactory,
                             PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents,
                             FontUtils fontUtils, ChromeCustomization chromeCustomization) {
        _activity = activity;
        _threadUtils = threadUtils;
        _searchEvents = searchEvents;
        _viewFactory = viewFactory;
        _fontUtils = fontUtils;
        _chromeCustomization = chromeCustomization;
    }

    /**
     * Finds the app bar and toolbar in the activity's layout, styles the toolbar from the chrome's
     * navigation bar style, puts the pin button at its end and applies the initial visibility.
     */
    public void setCollectionDrawerLayout(CollectionDrawerLayout layout) {
        _appBar = layout.findViewById(R.id.app_bar_layout);
        _toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        final ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (style != null && _toolbar != null) {
            if (style.backgroundColor != null) {
                _toolbar.setBackgroundColor(style.backgroundColor);
            }
            if (style.fontColor != null) {
                _toolbar.setTitleTextColor(style.fontColor);
            }
        }
        if (_toolbar != null) {
            _pinView = _viewFactory.createPinView(_activity, _toolbar);
            ((Toolbar.LayoutParams) _pinView.getLayoutParams()).gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            _toolbar.addView(_pinView);
        }
        resetState();
    }

    /**
     * Sets up the menu of the toolbar: the search view (only when the publication has search) and
     * the share and refresh items, which follow the focused content.
     */
    public void setActionBarMenu(Menu menu) {
        _menu = menu;
        final MenuItem searchItem = menu.findItem(R.id.search_item);
        if (searchItem != null) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                final SearchManager searchManager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
                if (searchManager != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(_activity.getComponentName()));
                }
                searchView.setOnQueryTextListener(_activity);
                searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Keep the HUD up while the query is being typed.
                        if (hasFocus) {
                            lockShown();
                        } else {
                            unlock();
                        }
                    }
                });
            }
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    _searchEvents.clearSearchMetrics();
                    return true;
                }
            });
        }
        updateMenuItems();
    }

    /**
     * Called for the entity in focus: the title shows the collection it is paged in (or the
     * entity itself when that collection has no title), share shows for articles of a publication that allows sharing,
     * refresh for collections; the pin button follows a focused collection.
     */
    public void setFocusContent(final CollectionElement collectionElement, final ContentElement contentElement) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _focusContent = contentElement;
                final ActionBar actionBar = _activity.getSupportActionBar();
                if (actionBar != null && collectionElement != null) {
                    String title = getTitle(collectionElement.getCollection());
                    if (title == null) {
                        title = getTitle(contentElement);
                    }
                    actionBar.setTitle(title != null ? title : _activity.getString(R.string.noTitle));
                }
                if (_pinView != null) {
                    _pinView.setCollection(collectionElement, contentElement instanceof FilteredCollection ? (FilteredCollection) contentElement : null);
                }
                updateMenuItems();
            }
        });
    }

    /**
     * Shows the HUD and expands the search view (goto://ApplicationViewState/search).
     */
    public void openSearchView() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_menu == null) {
                    return;
                }
                final MenuItem searchItem = _menu.findItem(R.id.search_item);
                if (searchItem != null && searchItem.isVisible()) {
                    show();
                    MenuItemCompat.expandActionView(searchItem);
                }
            }
        });
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void toggle() {
        if (_isVisible) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        if (!canShow()) {
            return;
        }
        setVisible(true, true);
    }

    public void hide() {
        if (_lockCount > 0 || _chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.ALWAYS_ON) {
            return;
        }
        setVisible(false, true);
    }

    /**
     * Shows the HUD and keeps it shown until the matching unlock.
     */
    public void lockShown() {
        _lockCount++;
        if (canShow() && !_isVisible) {
            setVisible(true, true);
        }
    }

    public void unlock() {
        if (_lockCount > 0) {
            _lockCount--;
        }
    }

    /**
     * Drops the locks and any running animation and applies the visibility the chrome asks for,
     * as when coming back from the background or from a sign-in dialog.
     */
    public void resetState() {
        _lockCount = 0;
        if (_appBar != null) {
            _appBar.animate().cancel();
        }
        setVisible(canShow(), false);
    }

    public void onDestroy() {
        if (_appBar != null) {
            _appBar.animate().cancel();
        }
        _menu = null;
        _focusContent = null;
        if (_pinView != null) {
            _pinView.setCollection(null, null);
        }
    }

    private boolean canShow() {
        final ChromeCustomization.HudVisibility visibility = _chromeCustomization.getHudVisibility();
        return visibility == ChromeCustomization.HudVisibility.DEFAULT
                || visibility == ChromeCustomization.HudVisibility.ALWAYS_ON;
    }

    private void setVisible(final boolean visible, final boolean animate) {
        _isVisible = visible;
        if (_appBar == null) {
            return;
        }
        DpsLog.v(DpsLogCategory.HUD, "HUD visible=%b animate=%b", visible, animate);
        _appBar.animate().cancel();
        if (visible) {
            _appBar.setVisibility(View.VISIBLE);
            if (animate) {
                _appBar.animate().translationY(0).alpha(1f).setDuration(ANIMATION_DURATION_MS).setListener(null);
            } else {
                _appBar.setTranslationY(0);
                _appBar.setAlpha(1f);
            }
        } else if (animate && _appBar.getHeight() > 0) {
            _appBar.animate().translationY(-_appBar.getHeight()).alpha(0f).setDuration(ANIMATION_DURATION_MS)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!_isVisible) {
                                _appBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            _appBar.setVisibility(View.GONE);
        }
    }

    private void updateMenuItems() {
        if (_menu == null) {
            return;
        }
        // The publication is a shell until its first load, so these follow each focus change.
        final Publication publication = MainApplication.getPublication().getCurrent();
        final MenuItem search = _menu.findItem(R.id.search_item);
        if (search != null) {
            search.setVisible(publication != null && publication.isSearchEnabled());
        }
        final MenuItem share = _menu.findItem(R.id.social_share_button);
        if (share != null) {
            share.setVisible(_focusContent instanceof Article && publication != null && publication.isSocialSharingEnabled());
        }
        final MenuItem refresh = _menu.findItem(R.id.refresh_button);
        if (refresh != null) {
            refresh.setVisible(_focusContent instanceof Collection);
        }
    }

    /**
     * The title, else the short title, else null.
     */
    private static String getTitle(final ContentElement content) {
        if (content == null) {
            return null;
        }
        if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            return content.getTitle();
        }
        if (content.getShortTitle() != null && !content.getShortTitle().isEmpty()) {
            return content.getShortTitle();
        }
        return null;
    }
}
