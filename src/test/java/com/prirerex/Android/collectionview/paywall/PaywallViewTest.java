/*
 * Opens the protected article "gallery" by a navto intent and waits until a PaywallView shows a
 * TextView reading "Premium". Clicking an offer must end in the billing-unavailable alert; the
 * paywall's sign-in link then opens the authentication dialog, and after the form is submitted the
 * test waits for the paywall to be gone. hasText searches the view tree for a TextView with
 * exactly that text.
 */
package com.prirerex.Android.collectionview.paywall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.auth.NativeAuthenticationFragment;
import com.prirerex.Android.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The server stand-in's article "gallery" is protected (product com.example.sample.premium, which
 * the account reader@example.com holds).
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallViewTest {

    @Test
    public void restrictedArticleShowsOffersAndSignInLiftsThePaywall() throws Exception {
        final CollectionActivity activity = TestScreen.launch(
                new Intent("dps.action.NAVTO", Uri.parse("navto://article/gallery")));
        final View screen = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the paywall with its offer", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                PaywallView paywall = TestScreen.findShown(screen, PaywallView.class);
                return paywall != null && hasText(paywall, "Premium");
            }
        });

        // The billing stand-in answers unpaid: the purchase ends in its alert and the article stays locked.
        TestScreen.findShown(screen, OfferItemView.class).performClick();
        // getMessage returns a CharSequence, so it is compared with contentEquals against the
        // string resource rather than with equals.
        TestScreen.waitUntil("the billing alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(
                R.string.alert_billing_unavailable).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        PaywallView paywall = TestScreen.findShown(screen, PaywallView.class);
        View signIn = paywall.findViewById(R.id.paywall_sign_in);
        // The sign-in link must still be visible after the failed purchase, because it is the next
        // path the test takes.
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        // The form is a framework fragment, looked up through getFragmentManager by its tag, not
        // through the support fragment manager.
        NativeAuthenticationFragment form = (NativeAuthenticationFragment) activity.getFragmentManager().findFragmentByTag("AuthDialog");
        Dialog dialog = form.getDialog();
        ((EditText) dialog.findViewById(R.id.auth_edit_id)).setText("reader@example.com");
        ((EditText) dialog.findViewById(R.id.auth_edit_password)).setText("reader-password");
        // The positive button submits the filled-in id and password.
        dialog.findViewById(R.id.auth_button_positive).performClick();

        TestScreen.waitUntil("the paywall to lift", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // The condition holds once no PaywallView is shown anywhere in the decor view.
                return TestScreen.findShown(screen, PaywallView.class) == null;
            }
        });
    }

    /**
     * Searches depth first and stops at the first match; the text must match the whole text of a
     * TextView, not part of it.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
