// Stand-in for the analytics SDK's Analytics (com.adobe.mobile), which no registry serves here.
// States and actions go to AnalyticsRecord under the privacy status that Config keeps.
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Map;

public final class Analytics {
    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        AnalyticsRecord.add("state", state, contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        AnalyticsRecord.add("action", action, contextData);
    }

    private static String _trackingIdentifier;

    /** A visitor id made on this device the first time it is asked for, then kept. */
    public static synchronized String getTrackingIdentifier() {
        if (_trackingIdentifier == null) {
            _trackingIdentifier = java.util.UUID.randomUUID().toString();
        }
        return _trackingIdentifier;
    }

    /** Records the install referrer that the broadcast carries in its "referrer" extra. */
    public static void processReferrer(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            AnalyticsRecord.add("referrer", referrer, Collections.<String, Object>emptyMap());
        }
    }
}
