package com.prirerex.Android.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        List<String> entries = new ArrayList<>();
        for (TextView row : drawerRows(activity)) {
            entries.add(row.getText().toString());
        }
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("Welcome", "Report", "Gallery", "More")));
    }

    @Test
    public void toolbarButtonOpensDrawerAtTopLevel() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.openDrawer), String.valueOf(toolbar.getNavigationContentDescription()));

        final View drawer = activity.findViewById(R.id.drawer);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        final DrawerLayout drawerLayout = (DrawerLayout) drawer.getParent();
        final View screen = activity.getWindow().getDecorView();
        final Canvas frame = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        TestScreen.waitUntil("the drawer open", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // Each frame drawn moves the drawer on.
                screen.draw(frame);
                return drawerLayout.isDrawerOpen(drawer);
            }
        });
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

    @Test
    public void drawerItemOpensItsCollection() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        for (TextView row : drawerRows(activity)) {
            if ("More".contentEquals(row.getText())) {
                row.performClick();
            }
        }

        // The drawer starts the top level afresh, as a new task, at the chosen element.
        final ShadowActivity shadow = shadowOf(activity);
        TestScreen.waitUntil("the top level started again", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        TestScreen.waitForFocus(TestScreen.launch(shadow.getNextStartedActivity()), "more");
    }

    private static List<TextView> drawerRows(CollectionActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                rows.add((TextView) list.getChildAt(i));
            }
        }
        return rows;
    }
}
