// Stand-in for the sign-in SDK's entry point (com.adobe.creativesdk.foundation), a sign-in service
// that is not rebuilt here. Nothing needs starting.
package com.adobe.creativesdk.foundation;

import android.content.Context;

public final class AdobeCSDKFoundation {
    private AdobeCSDKFoundation() {
    }

    public static void initializeCSDKFoundation(Context context) {
    }
}
