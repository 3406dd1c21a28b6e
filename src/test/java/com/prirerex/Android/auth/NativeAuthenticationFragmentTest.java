/*
 * Exercises the native sign-in dialog against the stub server's accounts. Before each test the
 * activity is launched and the dialog shown and found by its AuthDialog tag. The setup then waits
 * until the dialog's authentication model reports it has authentication. Tests fill the id and
 * password fields, press the positive button, and read the error text, the model's state and the
 * fragment manager. An empty password is refused in the form without starting an operation; a
 * wrong password is refused by the server while the dialog stays open.
 */
package com.prirerex.Android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.collectionview.CollectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native sign-in form against the server stand-in's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAuthenticationFragmentTest {
    private CollectionActivity _activity;
    /**
     * The dialog fragment under test; its _authenticationModel field is read directly.
     */
    private NativeAuthenticationFragment _form;

    @Before
    public void showForm() throws Exception {
        _activity = TestScreen.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Shown right after launch, without waiting for the home screen to load.
        NativeAuthenticationFragment.showAuthenticationDialog(_activity);
        _form = (NativeAuthenticationFragment) _activity.getFragmentManager().findFragmentByTag("AuthDialog");
        // The entitlement service has read the project's sign-in settings.
        TestScreen.waitUntil("sign-in settings", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // Polled while the looper advances, so the result of loading the settings can be
                // posted.
                return _form._authenticationModel.hasAuthentication();
            }
        });
    }

    @Test
    public void emptyPasswordIsRefusedByTheForm() throws Exception {
        signIn("reader@example.com", "");

        assertEquals(_activity.getString(R.string.authenticationNoPassword), errorText());
        // No operation and no progress dialog means the form stopped the attempt before anything
        // was sent.
        assertNull(_form._authenticationModel.getCurrentStateChangingOperation());
        assertNull(_activity.getFragmentManager().findFragmentByTag("AuthProgressDialog"));
        assertFalse(_form._authenticationModel.isSignedIn());
    }

    @Test
    public void wrongPasswordIsRefusedByTheServer() throws Exception {
        signIn("reader@example.com", "not-the-password");
        waitForTheServersAnswer();

        assertEquals(_activity.getString(R.string.authenticationFailedNotTemporary), errorText());
        assertFalse(_form._authenticationModel.isSignedIn());
        // After a server refusal the dialog stays open, so the reader can try again.
        assertTrue(_form.getDialog().isShowing());
    }

    @Test
    public void secondPressWhileSigningInLeavesNoProgressDialog() throws Exception {
        signIn("reader@example.com", "not-the-password");
        // Presses again while the first attempt may still be in progress. The wait below then
        // requires the same error to be shown and no progress dialog to be left.
        _form.getDialog().findViewById(R.id.auth_button_positive).performClick();
        waitForTheServersAnswer();

        assertEquals(_activity.getString(R.string.authenticationFailedNotTemporary), errorText());
    }

    /**
     * Waits until the form shows an error and no progress dialog is left.
     */
    private void waitForTheServersAnswer() throws Exception {
        TestScreen.waitUntil("the server's answer and no progress dialog", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // An error alone is not enough: the progress dialog must also be gone before the
                // answer counts as complete.
                return errorText().length() > 0
                        && _activity.getFragmentManager().findFragmentByTag("AuthProgressDialog") == null;
            }
        });
    }

    /**
     * Fills both fields and presses the button without waiting, so callers must wait for any
     * answer themselves.
     */
    private void signIn(String id, String password) {
        Dialog dialog = _form.getDialog();
        ((EditText) dialog.findViewById(R.id.auth_edit_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.auth_edit_password)).setText(password);
        dialog.findViewById(R.id.auth_button_positive).performClick();
    }

    private String errorText() {
        // An empty string means no error is shown, which is what the wait checks against.
        return ((TextView) _form.getDialog().findViewById(R.id.auth_error_text)).getText().toString();
    }
}
