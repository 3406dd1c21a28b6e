// Stand-in for the sign-in SDK's context holder (com.adobe.creativesdk.foundation), a sign-in service
// that is not rebuilt here.
package com.adobe.creativesdk.foundation.internal.common;

import android.content.Context;

public final class AdobeCommonApplicationContextHolder {
    private static final AdobeCommonApplicationContextHolder _shared = new AdobeCommonApplicationContextHolder();
    private Context _applicationContext;

    public static AdobeCommonApplicationContextHolder getSharedApplicationContextHolder() {
        return _shared;
    }

    public synchronized void setApplicationContext(Context context) {
        _applicationContext = context;
    }
}
