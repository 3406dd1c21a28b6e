// Stand-in for the sign-in SDK's identity service (com.adobe.creativesdk.foundation), a sign-in
// service that is not rebuilt here. It holds the environment it is given; the access token is the
// signed-in session's, and there is none while signed out.
package com.adobe.creativesdk.foundation.internal.auth;

public final class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService _shared = new AdobeAuthIdentityManagementService();
    private AdobeAuthIMSEnvironment _environment = AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS;

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return _shared;
    }

    public synchronized void setEnvironment(AdobeAuthIMSEnvironment environment) {
        _environment = environment;
    }

    public String getAccessToken() {
        return AdobeAuthManager.sharedAuthManager().getAccessToken();
    }
}
