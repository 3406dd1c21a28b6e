/*
 * Broadcast receiver that logs the arrival of an install-referrer intent and passes the context
 * and intent unchanged to the referrer handling of the Adobe Mobile analytics library.
 */
package com.prirerex.Android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DpsLog.i(DpsLogCategory.ACQUISITION_TRACKING, "Install Referrer received.");
        Analytics.processReferrer(context, intent);

    }
}
