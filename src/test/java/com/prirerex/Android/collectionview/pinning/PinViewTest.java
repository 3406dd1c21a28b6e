/*
 * Tests of pinning the collection "home" with the toolbar's PinView. The first test signs in, pins
 * home and waits for both the PINNED state and the download-complete notification, then checks
 * that the gallery is installed and opens it with the server stopped. It then brings the server
 * back, returns home and unpins through the confirmation dialog. The second test pins without
 * signing in and expects PINNED_WITH_ERROR, with the button's content description showing the
 * pinned state. hasNotification scans Robolectric's recorded notifications by their text.
 */
package com.prirerex.Android.collectionview.pinning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.content.overlays.ImageOverlayView;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.utils.DatabaseUtils;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs in from the drawer, pins the server stand-in's top-level collection "home" with the
 * toolbar's pin button (its end is notified), then unpins it through the pin dialog. A visitor's
 * pin of it, whose protected article is refused, ends in its error state.
 */
@RunWith(RobolectricTestRunner.class)
public class PinViewTest {

    @Test
    public void pinDownloadsTheArticlesAndUnpinClearsThePin() throws Exception {
        final CollectionActivity activity = TestScreen.launchHome();
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // The home collection holds the protected gallery, which only an entitled reader can keep.
        TestScreen.signInFromDrawer(activity, "reader@example.com", "reader-password");
        final FilteredCollection home = (FilteredCollection) TestScreen.waitForFocus(activity, "home")
                .getCollectionElementInFocus().getContentElement();
        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the toolbar's pin button", () -> TestScreen.findShown(screen, PinView.class) != null);

        TestScreen.findShown(screen, PinView.class).performClick();
        // Both must hold: the collection's pin state and a posted notification whose text is the
        // download-complete string.
        TestScreen.waitUntil("home pinned", () -> home.isPinStateSet(FilteredCollection.PinState.PINNED)
                && hasNotification(activity.getString(R.string.pin_notification_download_complete)));
        // The check goes through the database's latest record of the article, not through the
        // screen.
        assertTrue(graph.get(DatabaseUtils.class).getLatestArticleByName("gallery").isInstalled());

        // The pinned protected article opens with the server stand-in stopped.
        TestServer.stop();
        activity.navigateTo(Uri.parse("navto://article/gallery"));
        TestScreen.waitUntil("the gallery page shown offline", () -> TestScreen.findShown(screen, ImageOverlayView.class) != null);
        // TestServer.get is called again before going back home, which loads from the server once
        // more.
        TestServer.get();
        activity.navigateTo(Uri.parse("navto://collection/home"));
        TestScreen.waitUntil("the pin button again", () -> TestScreen.findShown(screen, PinView.class) != null);

        TestScreen.findShown(screen, PinView.class).performClick();
        // A click on the button of a collection that is already pinned shows the dialog tagged
        // PinCollectionDialog, and its positive button confirms the unpin.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PinCollectionDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestScreen.waitUntil("home unpinned", () -> home.isPinStateSet(FilteredCollection.PinState.NONE));
    }

    @Test
    public void aVisitorsPinEndsWithErrorWhereTheServerRefusesAFile() throws Exception {
        // The visitor may not read the protected gallery: its files are refused.
        final CollectionActivity activity = TestScreen.launchHome();
        final FilteredCollection home = (FilteredCollection) TestScreen.waitForFocus(activity, "home")
                .getCollectionElementInFocus().getContentElement();
        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the toolbar's pin button", () -> TestScreen.findShown(screen, PinView.class) != null);

        TestScreen.findShown(screen, PinView.class).performClick();
        // The test doesn't sign in first, so the pin reaches its error state rather than PINNED.
        TestScreen.waitUntil("home pinned with error", () -> home.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR));
        // The button no longer shows a download in progress.
        TestScreen.waitUntil("the pin button's end state", () -> activity.getString(R.string.pin_button_pinned)
                .contentEquals(TestScreen.findShown(screen, PinView.class).getContentDescription()));
    }

    /**
     * The text is compared with equals, so it must match the whole of a notification's EXTRA_TEXT.
     */
    private static boolean hasNotification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without
            // EXTRA_TEXT never matches and doesn't throw.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }
}
