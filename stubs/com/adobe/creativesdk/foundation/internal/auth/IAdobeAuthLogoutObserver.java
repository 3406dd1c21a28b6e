// Stand-in for the sign-in SDK's logout observer (com.adobe.creativesdk.foundation), a sign-in
// service that is not rebuilt here.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeAuthLogoutObserver {
    void onSuccess();

    void onError(AdobeAuthException authError);
}
