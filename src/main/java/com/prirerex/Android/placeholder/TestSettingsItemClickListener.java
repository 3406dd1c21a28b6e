package com.prirerex.Android.placeholder;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener tied to the one TestSettingsFragment it is given at construction.
 */
class TestSettingsItemClickListener implements AdapterView.OnItemClickListener
{
    final TestSettingsFragment outer;

    TestSettingsItemClickListener( TestSettingsFragment outer )
    {
        this.outer = outer;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
    }
}
