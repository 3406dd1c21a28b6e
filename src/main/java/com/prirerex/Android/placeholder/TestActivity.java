package com.prirerex.Android.placeholder;

import android.os.Bundle;

import com.prirerex.Android.utils.DpsActivity;

/**
 * The test screen, opened from the drawer's test item and from TestService's notification: the
 * test settings that TestService toggles.
 */
public class TestActivity extends DpsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TestSettingsFragment())
                .commit();
        }
    }
}
