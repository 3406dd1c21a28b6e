/*
 * Turns a swipe-to-refresh gesture into an account reload through the fragment's PreflightModel,
 * which must already be injected.
 */
package com.prirerex.Android.preflightview;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final PreflightProjectsFragment _fragment;

    RefreshListener(PreflightProjectsFragment fragment)
    {
        _fragment = fragment;
    }

    @Override
    public void onRefresh()
    {
        _fragment._preflightModel.refreshAccounts();
    }
}
