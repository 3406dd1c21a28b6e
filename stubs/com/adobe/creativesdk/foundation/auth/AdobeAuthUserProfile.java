// Stand-in for the sign-in SDK's user profile (com.adobe.creativesdk.foundation), a sign-in service
// that is not rebuilt here. The stand-in never makes one; tests may.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile {
    private final String _adobeId;
    private final String _displayName;
    private final String _email;

    public AdobeAuthUserProfile(String adobeId, String displayName, String email) {
        _adobeId = adobeId;
        _displayName = displayName;
        _email = email;
    }

    public String getAdobeID() {
        return _adobeId;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getEmail() {
        return _email;
    }
}
