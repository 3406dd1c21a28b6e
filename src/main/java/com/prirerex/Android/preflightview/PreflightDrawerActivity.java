/*
 * Hosts the preflight screen: a navigation drawer of legal links beside a container that shows
 * PreflightProjectsFragment. onCreate builds the drawer entries as label and Uri pairs from string
 * resources and hands them to PreflightDrawerAdapter. It then ties the toolbar to the drawer
 * through an ActionBarDrawerToggle and puts the projects fragment in place. Each onStart checks
 * stored preferences and the auth state and may redirect to the collection or login screen.
 * onPostCreate, onConfigurationChanged and onBackPressed use the toggle and views that onCreate
 * creates.
 */
package com.prirerex.Android.preflightview;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PreflightDrawerActivity extends DpsActivity {
    /**
     * The application graph fills this in the constructor, before any lifecycle callback reads it.
     */
    @Inject
    PreferencesService _preferencesService;

    /**
     * Option rows appear in list order, shown under the profile row at adapter positions 1 to n.
     */
    private List<Pair<String, Uri>> _drawerOptions;
    private DrawerLayout _drawerLayout;
    private RecyclerView _drawerList;
    private TextView _title;
    private Toolbar _toolbar;
    private ActionBarDrawerToggle _drawerToggle;
    private PreflightDrawerAdapter _drawerAdapter;

    public PreflightDrawerActivity() {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_drawer);

        // UI elements
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerList = (RecyclerView) findViewById(R.id.left_drawer);

        // Drawer options setup
        _drawerOptions = new ArrayList<>();
        // Each pair holds a label resource and a URL resource converted by UriUtils. With these
        // three entries the drawer has five rows: profile, the three options, then the legal row.
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.preflight_drawer_terms_of_use),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflight_drawer_terms_of_use_url))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.preflight_drawer_privacy_policy),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflight_drawer_privacy_policy_url))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.preflight_drawer_third_party_notices),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflight_drawer_third_party_notices_url))));

        // Drawer setup
        _drawerList.setHasFixedSize(true);
        _drawerList.setLayoutManager(new LinearLayoutManager(this));
        _drawerAdapter = new PreflightDrawerAdapter(_drawerOptions, this);
        _drawerList.setAdapter(_drawerAdapter);

        // Toolbar setup
        _toolbar = (Toolbar) findViewById(R.id.drawer_toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the drawer_title TextView below shows the title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Set up the title
        _title = (TextView) findViewById(R.id.drawer_title);
        _title.setText(R.string.preflight_my_projects);

        // ActionBarDrawerToggle between the DrawerLayout and Toolbar
        _drawerToggle = new ActionBarDrawerToggle(
                this, _drawerLayout, _toolbar, R.string.openDrawer, R.string.closeDrawer);
        _drawerToggle.setDrawerIndicatorEnabled(true);
        // As the drawer listener, the toggle follows the drawer's slide and open or closed state
        // to update its indicator.
        _drawerLayout.setDrawerListener(_drawerToggle);

        // Transition to Projects View
        FragmentManager fragmentManager = getSupportFragmentManager();
        PreflightProjectsFragment fragment = new PreflightProjectsFragment();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        // replace clears anything already in the container. The tag lets the fragment be looked up
        // with findFragmentByTag.
        tran.replace(R.id.preflight_fragment_container, fragment, "projects_fragment_tag");
        tran.commit();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Redirect to collection if previous publication is selected
        if(_preferencesService.getString("PreflightPublication") != null) {
            PreflightNavigator.goToCollectionActivity(
                this,
                _preferencesService.getString("PreflightPublication"),
                _preferencesService.getString("PreflightOrientation")
            );
        }

        // Redirect to the login activity if the user is not authenticated anymore
        if(!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            _drawerList.setAdapter(null);
            PreflightNavigator.goToLoginActivity(this);
        }

        // Update the drawer
        _drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after onCreate's restore so the indicator matches whether the drawer is open or
        // closed.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. The activity is left only when the drawer is already
        // closed.
        if(_drawerLayout.isDrawerOpen(_drawerList)) {
            _drawerLayout.closeDrawer(_drawerList);
        } else {
            super.onBackPressed();
        }
    }
}
