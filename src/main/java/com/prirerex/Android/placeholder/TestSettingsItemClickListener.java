package com.prirerex.Android.placeholder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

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
        // Rows are listed in TestSetting order; the row's setting flips, its row shows the new
        // value, and TestService's notification lists the settings that are on.
        TestSetting setting = TestSetting.values()[position];
        outer._preferencesService.setBoolean( setting.name, !outer._preferencesService.getBoolean( setting.name, false ) );
        ArrayAdapter<String> rows = (ArrayAdapter<String>)outer.getListAdapter();
        rows.remove( rows.getItem( position ) );
        rows.insert( outer.row( setting ), position );
        TestService.updateTestServiceNotification();
    }
}
