/*
 * Builds one list row per TestSetting value and hands clicks on those rows to
 * TestSettingsItemClickListener. The constructor fills the injected fields from the application
 * graph, so the preferences service is ready before onActivityCreated builds any row.
 */
package com.prirerex.Android.placeholder;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists each test setting with the value that TestService stored for it.
 */
public class TestSettingsFragment extends ListFragment {
    @Inject
    PreferencesService _preferencesService;
    @Inject
    MemoryManager _memoryManager;

    public TestSettingsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows follow the declaration order of TestSetting values, and the list is built only when
        // the activity is created.
        List<String> rows = new ArrayList<>();
        for (TestSetting setting : TestSetting.values()) {
            rows.add(row(setting));
        }
        // The list view only exists once the view is created, which is why the adapter and the
        // click listener are set here and not in the constructor.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        getListView().setOnItemClickListener(new TestSettingsItemClickListener(this));
    }

    /**
     * The setting's row: its name and its stored value.
     */
    String row(TestSetting setting) {
        // A setting that was never stored reads as false and shows as "off". The label part is the
        // setting's toString.
        return setting + ": " + (_preferencesService.getBoolean(setting.name, false) ? "on" : "off");
    }
}
