// Stand-in for the sign-in SDK's client credentials (com.adobe.creativesdk.foundation), a sign-in
// service that is not rebuilt here.
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String getClientID();

    String getClientSecret();
}
