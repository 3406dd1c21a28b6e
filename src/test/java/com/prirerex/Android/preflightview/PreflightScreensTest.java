/*
 * Drives the preflight screens through Robolectric with the PreflightBuild shadow applied, so the
 * app runs as a preflight build, and with sign-in state set directly on AdobeAuthManager. Signed
 * out, the project drawer hands off to the login screen. Signed in, the projects fragment loads
 * the account's publications from TestServer's permissions data, lists only those the producer may
 * use, and opens the picked one in CollectionActivity. The signed-in user, the served data, the
 * current publication and the default shared preferences are static and shared across tests, so
 * each test starts signed out and the sample data is served again afterwards. Screens are read
 * through the texts helper, which gathers the visible TextView strings under a view.
 */
package com.prirerex.Android.preflightview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.model.preflight.PreflightPublication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The preflight screens in a preflight build, against the sign-in stand-in and the server
 * stand-in's permissions service (account producer@example.com: master "Sample Publisher" with
 * "Sample Publication", and "Other Publication" that grants nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreflightBuild.class)
public class PreflightScreensTest {
    /**
     * Profile used for every signed-in case; its display name is what the profile screen must
     * show.
     */
    private static final AdobeAuthUserProfile PRODUCER =
            new AdobeAuthUserProfile("producer-1", "Pat Producer", "producer@example.com");

    @Before
    public void signOut() {
        // Clears any user left by an earlier test, since the auth manager state is static and
        // outlives each activity.
        AdobeAuthManager.setSignedIn(null, null);
    }

    @After
    public void signOutAfter() throws Exception {
        AdobeAuthManager.setSignedIn(null, null);
        // Serves the sample data again, because chosenProjectOpensItsHome replaces it with an
        // edited copy; without this, later tests would see the extra permitted publication.
        TestServer.serve(TestServer.SAMPLE);
    }

    @Test
    public void signedOutProjectsSendToLoginWhichStaysAfterFailedSignIn() {
        // Holds only because the PreflightBuild shadow from the class Config is in force.
        assertTrue(MainApplication.isPreflight());
        PreflightDrawerActivity drawer = Robolectric.buildActivity(PreflightDrawerActivity.class).setup().get();
        // With nobody signed in, the drawer starts the login screen during setup and finishes
        // itself, so the intent is already queued.
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(PreflightLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(drawer.isFinishing());

        // The login screen is built from the very intent the drawer started, so it sees the same
        // extras the hand-off carries.
        PreflightLoginActivity login = Robolectric.buildActivity(PreflightLoginActivity.class, next).setup().get();
        login.findViewById(R.id.button_sign_in).performClick();
        // Sign-in results are posted to the main looper; idling runs them before the screen state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // No user is set, so sign-in fails: the login screen must neither finish nor start another
        // screen, and it must keep its prompt visible.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.preflight_login_message)));
    }

    @Test
    public void signedInProjectsListPermittedProjectsAndOpenTheChosenOne() throws Exception {
        TestServer.get();
        AdobeAuthManager.setSignedIn(PRODUCER, "producer-ims-token");
        final PreflightDrawerActivity drawer = Robolectric.buildActivity(PreflightDrawerActivity.class).setup().get();
        // Signed in, the drawer starts nothing and shows the projects fragment instead.
        assertNull(shadowOf(drawer).getNextStartedActivity());

        PreflightProjectsFragment projects = (PreflightProjectsFragment) drawer.getSupportFragmentManager()
                .findFragmentByTag("projects_fragment_tag");
        // The fragment's root holds the list as its first child; each child of the list is one
        // project card.
        final ViewGroup list = (ViewGroup) ((ViewGroup) projects.getView()).getChildAt(0);
        // The projects arrive from the server asynchronously, so the check waits until the
        // expected name shows rather than reading the list once.
        TestScreen.waitUntil("the projects", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return texts(list).contains("Sample Publication");
            }
        });
        List<String> shown = texts(list);
        // The account's name is shown as well as its publications.
        assertTrue(shown.contains("Sample Publisher"));
        // It grants none of the producer permissions, so it is left out.
        assertFalse(shown.contains("Other Publication"));

        // Finds the card whose project_name reads "Sample Publication"; children without that view
        // are skipped, and if several matched, the last would be kept.
        View card = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.project_name);
            if (name != null && "Sample Publication".contentEquals(name.getText())) {
                card = list.getChildAt(i);
            }
        }
        assertNotNull(card);
        card.performClick();

        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), next.getComponent().getClassName());
        // The extra must hold the id of the first publication of the first account in the
        // fragment's own model, which is the card clicked.
        String chosenId = projects._preflightModel.getAccounts().get(0).getPublications().get(0).getId();
        assertEquals(chosenId, next.getStringExtra("PreflightPublication"));
    }

    @Test
    public void chosenProjectOpensItsHome() throws Exception {
        // A second publication that the stand-in serves and that the producer may preview.
        File data = TestServer.copyOfSample();
        // The accounts file in the copied data is edited by a plain string replace, which only
        // takes effect when the file holds that exact text and spacing; otherwise the publication
        // stays unpermitted and the list would not show it.
        Path accounts = new File(data, "accounts.json").toPath();
        Files.write(accounts, new String(Files.readAllBytes(accounts), StandardCharsets.UTF_8)
                .replace("\"name\": \"other\", \"permissions\": []", "\"name\": \"other\", \"permissions\": [\"producer_preview\"]")
                .getBytes(StandardCharsets.UTF_8));
        // Gives the newly permitted publication an entity whose top-level content is "home", which
        // the collection screen focuses once it opens.
        new File(data, "publication/other").mkdirs();
        Files.write(new File(data, "publication/other/entity.json").toPath(),
                "{\"title\": \"Other Publication\", \"_topLevelContent\": \"home\"}".getBytes(StandardCharsets.UTF_8));
        // Switches the served data to the edited copy before anyone signs in or anything loads.
        TestServer.serve(data);
        AdobeAuthManager.setSignedIn(PRODUCER, "producer-ims-token");
        PreflightDrawerActivity drawer = Robolectric.buildActivity(PreflightDrawerActivity.class).setup().get();
        final ViewGroup list = (ViewGroup) ((ViewGroup) drawer.getSupportFragmentManager()
                .findFragmentByTag("projects_fragment_tag").getView()).getChildAt(0);
        TestScreen.waitUntil("the projects", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return texts(list).contains("Other Publication") && texts(list).contains("Sample Publication");
            }
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.project_name);
            if (name != null && "Other Publication".contentEquals(name.getText())) {
                // The click starts CollectionActivity; its intent is picked up from the drawer
                // below.
                list.getChildAt(i).performClick();
            }
        }

        // TestScreen.launch builds the collection screen from the intent the drawer started.
        CollectionActivity collection = TestScreen.launch(shadowOf(drawer).getNextStartedActivity());
        TestScreen.waitForFocus(collection, "home");
        // The chosen project must now be the app-wide current publication, and opening it must
        // raise no alert such as the access-removed prompt.
        assertEquals("other", MainApplication.getPublication().getCurrent().getName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void profileShowsTheUserAndSignsOut() {
        AdobeAuthManager.setSignedIn(PRODUCER, "producer-ims-token");
        PreflightProfileActivity profile = Robolectric.buildActivity(PreflightProfileActivity.class).setup().get();
        // The name view shows the signed-in profile's display name.
        assertEquals("Pat Producer", ((TextView) profile.findViewById(R.id.profile_name_text_view)).getText().toString());

        // Sign-out first asks for confirmation; the positive button of that dialog carries it out.
        profile.findViewById(R.id.sign_out).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sign-out completes through the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void collectionOfAProjectMissingFromTheListIsRevoked() throws Exception {
        TestServer.get();
        AdobeAuthManager.setSignedIn(PRODUCER, "producer-ims-token");
        // "pub-other" grants none of the producer permissions, so it is never in the list. It is
        // made the current project as the project list does when one is chosen.
        PreflightPublication chosen = new PreflightPublication("pub-other", "Other Publication", "other", null, new ArrayList<String>());
        // Both the app's current publication and the stored preference name the same project as
        // the intent extra, so the collection screen has a chosen project to check against the
        // permitted list.
        MainApplication.setPublication(chosen.getEdsPublication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PreflightPublication", "pub-other").commit();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)
                .putExtra("PreflightPublication", "pub-other");
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
        // The check against the permitted list runs through the main looper; idling lets the
        // access-removed prompt appear.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(collection.getString(R.string.preflight_access_removed_title), shadowOf(prompt).getTitle().toString());
        // Confirming the prompt clears the stored project and sends the user back to the project
        // drawer.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The preference is removed, not just changed, so reading it with a null default gives
        // null.
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("PreflightPublication", null));
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(PreflightDrawerActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Collects the text of visible TextViews depth first, a parent before its children; buttons
     * count too, as they are TextViews. Only each view's own visibility is checked, so text inside
     * a hidden parent is still collected.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
