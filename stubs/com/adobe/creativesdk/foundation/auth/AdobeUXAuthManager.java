// Stand-in for the sign-in SDK's login front (com.adobe.creativesdk.foundation), a sign-in service
// that is not rebuilt here. There is no sign-in service: login comes back to the activity's session
// helper as a cancelled attempt, and no account is ever made.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import java.util.HashSet;
import java.util.Set;

public final class AdobeUXAuthManager {
    private static final AdobeUXAuthManager _shared = new AdobeUXAuthManager();

    private final Set<Integer> _pendingLogins = new HashSet<>();

    public static AdobeUXAuthManager getSharedAuthManager() {
        return _shared;
    }

    public boolean isAuthenticated() {
        return AdobeAuthManager.sharedAuthManager().isAuthenticated();
    }

    public AdobeAuthUserProfile getUserProfile() {
        return AdobeAuthManager.sharedAuthManager().getUserProfile();
    }

    /** The attempt returns, on the main thread, as a result cancelled for the launcher's request code. */
    public void login(AdobeAuthSessionLauncher launcher) {
        final int requestCode = launcher._requestCode;
        synchronized (this) {
            _pendingLogins.add(requestCode);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdobeAuthSessionHelper.deliverActivityResult(requestCode, Activity.RESULT_CANCELED);
            }
        });
    }

    public void logout() {
        AdobeAuthManager.sharedAuthManager().logout();
        AdobeAuthSessionHelper.dispatchToAll(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut, null);
    }

    /** True once for a request code that login started. */
    synchronized boolean takePendingLogin(int requestCode) {
        return _pendingLogins.remove(requestCode);
    }
}
