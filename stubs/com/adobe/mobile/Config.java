// Stand-in for the analytics SDK's configuration (com.adobe.mobile), which no registry serves here.
// It keeps the privacy status and the identifiers it is given; nothing is sent anywhere.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {
    private static MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN;
    private static String _userIdentifier;
    private static String _pushIdentifier;

    private Config() {
    }

    public static void setContext(Context context) {
    }

    public static void setSmallIconResourceId(int resourceId) {
    }

    public static void setDebugLogging(Boolean debugLogging) {
    }

    public static synchronized MobilePrivacyStatus getPrivacyStatus() {
        return _privacyStatus;
    }

    /**
     * Hits held while the status was unknown are recorded on opt-in and dropped on opt-out.
     */
    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        synchronized (Config.class) {
            _privacyStatus = status;
        }
        AnalyticsRecord.onPrivacyStatus(status);
    }

    public static synchronized String getUserIdentifier() {
        return _userIdentifier;
    }

    public static synchronized void setPushIdentifier(String pushIdentifier) {
        _pushIdentifier = pushIdentifier;
    }

    static synchronized String getPushIdentifier() {
        return _pushIdentifier;
    }

    /** The stand-in gathers no lifecycle metrics. */
    public static void collectLifecycleData(Activity activity) {
    }

    public static void pauseCollectingLifecycleData() {
    }
}
