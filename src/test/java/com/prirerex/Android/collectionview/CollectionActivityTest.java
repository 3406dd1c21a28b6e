/*
 * Drives CollectionActivity through TestScreen helpers against TestServer. The helpers launch the
 * activity, wait for a named collection to gain focus, read and click drawer rows, and poll
 * conditions. The tests cover the drawer's contents, opening it from the toolbar, navto intents
 * and the back stack, and drawer navigation that starts the activity again. The entitlement test
 * changes the served data and always restores the sample in finally, so later tests see it
 * unchanged.
 */
package com.prirerex.Android.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen against the server stand-in's sample publication: its top-level collection
 * "home" holds the articles welcome, report and gallery and the second collection "more". The
 * restricted-content test serves a changed copy of it.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Test
    public void launcherShowsTopLevelCollectionWithDrawer() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        // Blocks until "home" is the focused collection and returns its context.
        CollectionContext context = TestScreen.waitForFocus(activity, "home");

        assertEquals("home", context.getDrawerCollection().getName());
        assertEquals("Home", String.valueOf(activity.getSupportActionBar().getTitle()));
        List<String> entries = TestScreen.drawerTexts(activity);
        // containsAll lets the drawer hold other rows too; the row list is the failure message.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("Welcome", "Report", "Gallery", "More")));
    }

    @Test
    public void toolbarButtonOpensDrawerAtTopLevel() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation button's description shows it is the drawer toggle.
        assertEquals(activity.getString(R.string.openDrawer), String.valueOf(toolbar.getNavigationContentDescription()));

        final View drawer = activity.findViewById(R.id.drawer);
        // Clicks each ImageButton child of the toolbar, and the navigation button is among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer's direct parent is taken to be the DrawerLayout, so R.id.drawer must sit
        // right under it.
        final DrawerLayout drawerLayout = (DrawerLayout) drawer.getParent();
        final View screen = activity.getWindow().getDecorView();
        // A tiny bitmap is enough because drawing is only used to advance the drawer, not to check
        // pixels.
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
        // Opening "more" through the navto URI pushes one back stack entry on top of home.
        CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://collection/more")));

        TestScreen.waitForFocus(activity, "more");
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Back pops that entry, returning focus to home with an empty stack.
        activity.onBackPressed();
        TestScreen.waitForFocus(activity, "home");
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerItemOpensItsCollection() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        TestScreen.clickDrawerRow(activity, "More");

        // The drawer starts the top level afresh, as a new task, at the chosen element.
        final ShadowActivity shadow = shadowOf(activity);
        TestScreen.waitUntil("the top level started again", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // Peeks without taking the intent, so getNextStartedActivity below still returns
                // it.
                return shadow.peekNextStartedActivity() != null;
            }
        });
        // The captured intent is launched as a fresh activity, which must open focused on "more".
        TestScreen.waitForFocus(TestScreen.launch(shadow.getNextStartedActivity()), "more");
    }

    @Test
    public void restrictedEntriesFollowTheReadersEntitlements() throws Exception {
        // Home restricts "secret" (a new collection) to product A and "more" to product B or C.
        File data = TestServer.copyOfSample();
        // The "secret" collection is a copy of "more" with its own short title, which is the
        // drawer text checked, and no thumbnail.
        File secret = new File(data, "view/secret/entity.json");
        // The copied data has no folder for "secret" yet.
        secret.getParentFile().mkdirs();
        JSONObject copy = read(new File(data, "view/more/entity.json")).put("shortTitle", "Secret");
        copy.remove("_thumbnail");
        write(secret, copy);
        JSONObject home = read(new File(data, "view/home/entity.json"));
        // Adds "secret" to home's elements with the wide card template.
        home.getJSONArray("_elements").put(new JSONObject().put("type", "view").put("name", "secret").put("cardTemplate", "wide"));
        // Keys are collection URNs; a value may list several products separated by commas.
        home.put("restrictedCollectionMap", new JSONObject().put("urn:sample:view:secret", "product.a")
                .put("urn:sample:view:more", "product.b, product.c"));
        write(new File(data, "view/home/entity.json"), home);
        JSONObject accounts = read(new File(data, "accounts.json"));
        // reader-a holds only product.a, so after sign-in "Secret" appears and "More", which needs
        // product.b or product.c, does not.
        accounts.getJSONArray("accounts").put(new JSONObject().put("id", "reader-a").put("emailAddress", "a@example.com")
                .put("password", "a-password").put("entitlements", new JSONArray().put("product.a")));
        write(new File(data, "accounts.json"), accounts);
        TestServer.serve(data);
        try {
            CollectionActivity activity = TestScreen.launchHome();
            // Signed out, the reader sees neither restricted entry.
            assertShown(activity, "Welcome", false, false);

            TestScreen.signInFromDrawer(activity, "a@example.com", "a-password");
            assertShown(activity, "Secret", true, false);

            // Signing out starts the top level afresh.
            TestScreen.clickDrawerRow(activity, activity.getString(R.string.menu_sign_out));
            ShadowActivity shadow = shadowOf(activity);
            TestScreen.waitUntil("the top level started again", () -> shadow.peekNextStartedActivity() != null);
            activity = TestScreen.launch(shadow.getNextStartedActivity());
            TestScreen.waitForFocus(activity, "home");
            assertShown(activity, "Welcome", false, false);
        } finally {
            // Restores the sample even when an assertion fails, so the next tests see unchanged
            // data.
            TestServer.serve(TestServer.SAMPLE);
        }
    }

    /** Waits for the drawer row, then checks which restricted entries are listed. */
    private static void assertShown(final CollectionActivity activity, final String row, boolean secret, boolean more) throws Exception {
        // The row is awaited first because, on a drawer not yet filled, the absence checks would
        // pass without proving anything.
        TestScreen.waitUntil(row + " in the drawer", () -> TestScreen.drawerTexts(activity).contains(row));
        List<String> entries = TestScreen.drawerTexts(activity);
        assertEquals(entries.toString(), secret, entries.contains("Secret"));
        assertEquals(entries.toString(), more, entries.contains("More"));
    }

    private static JSONObject read(File file) throws Exception {
        // Parses the whole file as UTF-8 JSON.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void write(File file, JSONObject json) throws Exception {
        // Overwrites the file with the compact JSON text.
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
