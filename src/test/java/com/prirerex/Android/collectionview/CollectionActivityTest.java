package com.prirerex.Android.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen against the server stand-in's sample publication: its top-level collection
 * "home" holds the articles welcome, report and gallery and the second collection "more".
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Test
    public void launcherShowsTopLevelCollectionWithDrawer() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        CollectionContext context = TestScreen.waitForFocus(activity, "home");

        assertEquals("home", context.getDrawerCollection().getName());
        assertEquals("Home", String.valueOf(activity.getSupportActionBar().getTitle()));
        List<String> entries = drawerEntries(activity);
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("Welcome", "Report", "Gallery", "More")));
    }

    @Test
    public void navToIntentFocusesNamedCollectionAndBackReturns() throws Exception {
        CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://collection/more")));

        TestScreen.waitForFocus(activity, "more");
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        TestScreen.waitForFocus(activity, "home");
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static List<String> drawerEntries(CollectionActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                entries.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        return entries;
    }
}
