package com.prirerex.Android.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {
    @Test
    public void settingToggledByIntentIsListedOnTheTestScreen() {
        Robolectric.buildService(TestService.class, new Intent("FILL_SCREEN")).create().startCommand(0, 1);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListAdapter adapter = fragment.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        assertEquals(TestSetting.values().length, rows.size());
        assertTrue(rows.contains("FILL_SCREEN: on"));
        assertTrue(rows.contains("SKIP_COLLECTION_BROWSE_PAGE: off"));
    }
}
