// Stand-in for the sign-in SDK's error (com.adobe.creativesdk.foundation), a sign-in service that is
// not rebuilt here.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthException extends Exception {
    public AdobeAuthException(String message) {
        super(message);
    }
}
