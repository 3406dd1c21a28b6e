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
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.webview.DpsSystemWebView;

import dagger.ObjectGraph;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pins the server stand-in's top-level collection "home" with the toolbar's pin button (its end
 * is notified), then unpins it through the pin dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PinViewTest {

    @Test
    public void pinDownloadsTheArticlesAndUnpinClearsThePin() throws Exception {
        final CollectionActivity activity = TestScreen.launchHome();
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // The home collection holds the protected gallery, which only an entitled reader can keep.
        final AuthenticationModel authenticationModel = graph.get(AuthenticationModel.class);
        authenticationModel.signIn("reader@example.com", "reader-password");
        TestScreen.waitUntil("signed in", authenticationModel::isSignedIn);
        // As the paywall does after a sign-in, the reader's entitlement is fetched before the pin.
        graph.get(EntitlementService.class).refreshEntitlements(Collections.singletonList("com.example.sample.premium"));
        final FilteredCollection home = (FilteredCollection) TestScreen.waitForFocus(activity, "home")
                .getCollectionElementInFocus().getContentElement();
        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the toolbar's pin button", () -> TestScreen.findShown(screen, PinView.class) != null);

        TestScreen.findShown(screen, PinView.class).performClick();
        TestScreen.waitUntil("home pinned", () -> home.isPinStateSet(FilteredCollection.PinState.PINNED)
                && hasNotification(activity.getString(R.string.pin_notification_download_complete)));
        assertTrue(graph.get(DatabaseUtils.class).getLatestArticleByName("gallery").isInstalled());

        // A pinned article opens with the server stand-in stopped.
        TestServer.stop();
        activity.navigateTo(Uri.parse("navto://article/welcome"));
        TestScreen.waitUntil("welcome shown offline", () -> {
            DpsSystemWebView view = TestScreen.findShown(screen, DpsSystemWebView.class);
            return view != null && String.valueOf(shadowOf(view).getLastLoadedUrl()).endsWith("/index.html");
        });
        TestServer.get();
        activity.navigateTo(Uri.parse("navto://collection/home"));
        TestScreen.waitUntil("the pin button again", () -> TestScreen.findShown(screen, PinView.class) != null);

        TestScreen.findShown(screen, PinView.class).performClick();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PinCollectionDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestScreen.waitUntil("home unpinned", () -> home.isPinStateSet(FilteredCollection.PinState.NONE));
    }

    private static boolean hasNotification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }
}
