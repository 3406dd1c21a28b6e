/*
 * Sizes grid cells by view type from the fragment's adapter: publication cards (type 1) take one
 * span and every other row spans all _columns, so with 3 columns a header fills its row and cards
 * sit three to a row.
 */
package com.prirerex.Android.preflightview;

import android.support.v7.widget.GridLayoutManager;

class ColumnSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    final PreflightProjectsFragment _fragment;
    final int _columns;

    ColumnSpanSizeLookup(PreflightProjectsFragment fragment, int columns)
    {
        _fragment = fragment;
        _columns = columns;
    }

    @Override
    public int getSpanSize(int position)
    {
        int spanSize = _columns;
        switch (_fragment._projectsAdapter.getItemViewType(position))
        {
            case 1:
                // Publications need to occupy only one span
                spanSize = 1;
                break;
            default:
                break;
        }
        return spanSize;
    }
}
