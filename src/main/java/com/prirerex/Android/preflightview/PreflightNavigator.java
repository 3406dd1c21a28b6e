package com.prirerex.Android.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prirerex.Android.collectionview.CollectionActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Class to manage activity navigation
 */
public class PreflightNavigator {

    // Options for launching an activity and finishing the current one
    public enum NavigationDetails {
        FINISH,
        FINISH_AND_REMOVE_TASK,
        CLEAR_TOP,
        NEW_TASK,
        ADJACENT,
    }

    /**
     * Starts activityClass with flags picked from details, then finishes the current activity if
     * asked. Animation is always off, and options the running API level lacks are dropped.
     */
    private static void launchActivity(Activity currentActivity, Class<?> activityClass, NavigationDetails... details) {
        Context context = currentActivity.getApplicationContext();
        Intent intent = new Intent(context, activityClass);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        List<NavigationDetails> detailsList = Arrays.asList(details);

        // Add requested intent flags
        if (detailsList.contains(NavigationDetails.CLEAR_TOP)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (detailsList.contains(NavigationDetails.NEW_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // FLAG_ACTIVITY_LAUNCH_ADJACENT exists only from API 24, so ADJACENT is ignored below
        // that.
        if (detailsList.contains(NavigationDetails.ADJACENT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }

        // Launch activity
        currentActivity.startActivity(intent);

        // Finish the current activity if requested
        if (detailsList.contains(NavigationDetails.FINISH) || detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK)) {
            // finishAndRemoveTask needs API 21. On older devices FINISH_AND_REMOVE_TASK falls back
            // to a plain finish.
            if (detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentActivity.finishAndRemoveTask();
            } else {
                currentActivity.finish();
            }
        }
    }

    // Call this when launching Login and nothing else
    public static void goToLoginActivity(Activity activity) {
        launchActivity(activity, PreflightLoginActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
    }

    // Call this to navigate between Drawer and Collection
    public static void goToDrawerActivity(Activity activity) {
        // Always clear top, and finish current activity;
        // If from CollectionView, remove current task, and launch adjacent when in multi-window;
        if (activity instanceof CollectionActivity) {
            // isInMultiWindowMode needs API 24, so the version check must come first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK, NavigationDetails.ADJACENT);
            } else {
                launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK);
            }
        } else {
            launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
        }
    }

    // Call this when launching Profile
    public static void goToProfileActivity(Activity activity) {
        launchActivity(activity, PreflightProfileActivity.class);
    }

    // Call this when launching Collection View
    public static void goToCollectionActivity(Activity activity, String projectId, String orientation) {
        // Don't call launchActivity; we want to pass in additional Intent Extras and retain PreflightDrawerActivity!
        Intent intent = new Intent(activity, CollectionActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // FLAG_ACTIVITY_LAUNCH_ADJACENT takes effect only together with NEW_TASK, which lets the
        // collection open beside the drawer in multi-window mode.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }

        // These extra keys match the preferences PreflightModel clears when access is revoked.
        intent.putExtra("PreflightPublication", projectId);
        intent.putExtra("PreflightOrientation", orientation);
        activity.startActivity(intent);
    }
}
