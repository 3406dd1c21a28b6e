// Stand-in for the sign-in SDK's session state (com.adobe.creativesdk.foundation), a sign-in service
// that is not rebuilt here. Signed out by default; no sign-in makes an account. setSignedIn is for
// tests only.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.ArrayList;
import java.util.List;

public final class AdobeAuthManager {
    private static final AdobeAuthManager _shared = new AdobeAuthManager();

    private AdobeAuthUserProfile _userProfile;
    private String _accessToken;
    private final List<IAdobeAuthLogoutObserver> _logoutObservers = new ArrayList<>();

    public static AdobeAuthManager sharedAuthManager() {
        return _shared;
    }

    /** For tests: a signed-in session with this profile and token, or signed out with null. */
    public static void setSignedIn(AdobeAuthUserProfile profile, String accessToken) {
        synchronized (_shared) {
            _shared._userProfile = profile;
            _shared._accessToken = profile != null ? accessToken : null;
        }
    }

    public synchronized boolean isAuthenticated() {
        return _userProfile != null;
    }

    public synchronized AdobeAuthUserProfile getUserProfile() {
        return _userProfile;
    }

    synchronized String getAccessToken() {
        return _accessToken;
    }

    public synchronized void registerLogoutClient(IAdobeAuthLogoutObserver observer) {
        if (observer != null && !_logoutObservers.contains(observer)) {
            _logoutObservers.add(observer);
        }
    }

    public synchronized void unregisterLogoutClient(IAdobeAuthLogoutObserver observer) {
        _logoutObservers.remove(observer);
    }

    /** Ends the session and tells the registered logout observers. */
    public void logout() {
        List<IAdobeAuthLogoutObserver> observers;
        synchronized (this) {
            _userProfile = null;
            _accessToken = null;
            observers = new ArrayList<>(_logoutObservers);
        }
        for (IAdobeAuthLogoutObserver observer : observers) {
            observer.onSuccess();
        }
    }
}
