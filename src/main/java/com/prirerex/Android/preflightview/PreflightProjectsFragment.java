package com.prirerex.Android.preflightview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.model.preflight.MasterAccount;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The "My projects" list of PreflightDrawerActivity: each account's title followed by the cards of
 * its projects, refreshed from the permissions service on start and on pull-to-refresh.
 */
public class PreflightProjectsFragment extends Fragment {
    @Inject
    /* default */ ThreadUtils _threadUtils;
    @Inject
    /* default */ PreflightModel _preflightModel;

    /* default */ PreflightProjectsAdapter _projectsAdapter;

    private final List<Object> _items = new ArrayList<>();
    private SwipeRefreshLayout _refreshLayout;

    /**
     * The model dispatches on its background thread, so the list is rebuilt on the UI thread.
     */
    private final Signal.Handler<List<MasterAccount>> _accountsRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> accounts) {
            _threadUtils.runOnUiThread(new ShowProjectViewRunnable(PreflightProjectsFragment.this));
        }
    };

    public PreflightProjectsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int columns = MainApplication.isTablet() ? 3 : 2;
        _projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new ColumnSpanSizeLookup(this, columns));

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_projectsAdapter);

        _refreshLayout = new SwipeRefreshLayout(getActivity());
        _refreshLayout.addView(recyclerView);
        _refreshLayout.setOnRefreshListener(new RefreshListener(this));
        return _refreshLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        _preflightModel.getAccountListRefreshedSignal().add(_accountsRefreshedHandler);
        // The stored list shows at once; the refresh replaces it when the service answers.
        showProjectView();
        if (AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            _refreshLayout.setRefreshing(true);
            _preflightModel.refreshAccounts();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        _preflightModel.getAccountListRefreshedSignal().remove(_accountsRefreshedHandler);
    }

    /**
     * Rebuilds the list from the model's accounts: an error row when there are none, and an error
     * row under an account without projects.
     */
    /* default */ void showProjectView() {
        if (_refreshLayout == null || getView() == null) {
            return;
        }
        _items.clear();
        List<MasterAccount> accounts = _preflightModel.getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            _items.add(new PreflightProjectsAdapter.NoAccountsError());
        } else {
            for (MasterAccount account : accounts) {
                _items.add(account);
                if (account.getPublications() == null || account.getPublications().isEmpty()) {
                    _items.add(new PreflightProjectsAdapter.NoProjectsError());
                } else {
                    _items.addAll(account.getPublications());
                }
            }
        }
        _projectsAdapter.notifyDataSetChanged();
        _refreshLayout.setRefreshing(false);
    }
}
