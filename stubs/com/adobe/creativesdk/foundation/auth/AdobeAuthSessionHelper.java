// Stand-in for the sign-in SDK's session helper (com.adobe.creativesdk.foundation), a sign-in service
// that is not rebuilt here. It lives with its activity from onCreate to onDestroy, receives the
// login results and reports the session's changes to its callback.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdobeAuthSessionHelper {
    public enum AdobeAuthStatus {
        AdobeAuthLoggedIn,
        AdobeAuthLoggedOut,
        AdobeAuthLoginAttemptFailed,
        AdobeAuthLogoutAttemptFailed
    }

    public interface IAdobeAuthStatusCallback {
        void call(AdobeAuthStatus status, AdobeAuthException e);
    }

    private static final List<AdobeAuthSessionHelper> _live = new ArrayList<>();

    private final IAdobeAuthStatusCallback _callback;

    public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback) {
        _callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        synchronized (_live) {
            _live.add(this);
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        synchronized (_live) {
            _live.remove(this);
        }
    }

    /** A login result: signed in only if a session exists, else a failed attempt. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!AdobeUXAuthManager.getSharedAuthManager().takePendingLogin(requestCode)) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            _callback.call(AdobeAuthStatus.AdobeAuthLoggedIn, null);
        } else {
            _callback.call(AdobeAuthStatus.AdobeAuthLoginAttemptFailed,
                    new AdobeAuthException(resultCode == Activity.RESULT_CANCELED ? "Sign-in cancelled" : "Sign-in failed"));
        }
    }

    static void deliverActivityResult(int requestCode, int resultCode) {
        for (AdobeAuthSessionHelper helper : live()) {
            helper.onActivityResult(requestCode, resultCode, null);
        }
    }

    static void dispatchToAll(AdobeAuthStatus status, AdobeAuthException e) {
        for (AdobeAuthSessionHelper helper : live()) {
            helper._callback.call(status, e);
        }
    }

    private static List<AdobeAuthSessionHelper> live() {
        synchronized (_live) {
            return new ArrayList<>(_live);
        }
    }
}
