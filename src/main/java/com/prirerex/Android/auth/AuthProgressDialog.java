package com.prirerex.Android.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.prirerex.Android.R;

/**
 * The "signing in" dialog that NativeAuthenticationFragment shows while its sign-in operation
 * runs. The fragment dismisses it when the operation ends. Cancelling it (back key) stops the
 * fragment from waiting for the result; the sign-in itself goes on.
 */
public class AuthProgressDialog extends DialogFragment {

    private NativeAuthenticationFragment _authFragment = null;

    /**
     * Set again by the authentication fragment after both were recreated.
     */
    public void setAuthFragment(NativeAuthenticationFragment authFragment) {
        _authFragment = authFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.authenticationInProgress));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (_authFragment != null) {
            _authFragment.cleanupAfterDialog();
        }
    }
}
