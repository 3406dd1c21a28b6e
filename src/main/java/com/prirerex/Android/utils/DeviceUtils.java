/*
 * Collects device and app facts for the rest of the program: names and versions, display density
 * and usable size, memory limits, system bar sizes and accessibility state. It also applies screen
 * orientation locks to activities. The orientation path starts at setOrientation, which prefers an
 * intent extra, then tries a stored preflight preference, then per-device-class app settings.
 * Every step ends in setRequestedOrientation, whose return value tells the caller whether to
 * recreate the activity. Navigation bar queries build on one static, cached comparison of real
 * versus app-visible display size. The settings-based methods need the injected services, which
 * are set only after construction.
 */
package com.prirerex.Android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.SupportedOrientations;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@SuppressWarnings({"UnusedDeclaration"})
@Singleton
public class DeviceUtils {

    private MemoryProfile _memoryProfile = null;
    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;
    // Cached result of hasSoftNavigationBar, shared by all instances; null means not yet computed,
    // and once set it is never recomputed for the life of the process.
    private static Boolean _hasSoftNavigationBar = null;


    // Filled in by the generated adapter after the constructor returns, so they are null inside
    // the constructor and usable only after injection.
    @Inject Resources _resources;
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject
    public DeviceUtils() { }


    // Lowercases both build strings with a fixed locale so the result does not vary with the
    // user's language, and drops the manufacturer when the model already starts with it; for
    // example "Google" with "Pixel 7" gives "google pixel 7", while "samsung" with "samsung sm-x"
    // gives "samsung sm-x".
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    // Capitalizes only the first letter of each part and trims it, falls back to the manufacturer
    // when the model is blank, and prefixes the manufacturer otherwise unless the model already
    // starts with it; for example "htc" with "one" gives "Htc One".
    public String getDeviceReadableName() {
        String manufacturer = getCapitalizedString(Build.MANUFACTURER).trim();
        String model = getCapitalizedString(Build.MODEL).trim();
        if (model.isEmpty()) {
            model = manufacturer;
        } else if (!manufacturer.isEmpty() && !model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        return model;
    }

    // Null becomes the empty string; otherwise only the first character is uppercased and the rest
    // is kept as is.
    private String getCapitalizedString(String s) {
        if(s == null) {
            s = "";
        } else if (!s.isEmpty()) {
            char firstChar = s.charAt(0);
            if (!Character.isUpperCase(firstChar)) {
                firstChar = Character.toUpperCase(firstChar);
                s = firstChar + s.substring(1);
            }
        }
        return s;
    }

    // Reads the density scale from the application context's current resources, not from any
    // particular activity.
    public float getDeviceDensity() {
        return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static float IMAGE_FULL_SIZE = 1.00f;
    public static float IMAGE_70_SIZE = 0.70f;
    public static float IMAGE_50_SIZE = 0.50f;

    // Returns a scale factor for images. It is full size unless the EnableImageSizeOptimization
    // setting is true; then a higher densityDpi gives a smaller factor, e.g. 240 gives 1.0, 320
    // gives 0.70 and 480 gives 0.50. A null setting counts as off.
    public float getImageSizePercent() {
        float imageSize;
        String key = "EnableImageSizeOptimization";
        final Boolean isOptimized = _settingsService.getBoolean(key);
        if (Boolean.TRUE.equals(isOptimized)) {
            float dpi = MainApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
            if (dpi <= 280.0f) {
                imageSize = IMAGE_FULL_SIZE;
            } else if (dpi <= 360.0f) {
                imageSize = IMAGE_70_SIZE;
            } else {
                imageSize = IMAGE_50_SIZE;
            }
        } else {
            imageSize = IMAGE_FULL_SIZE;
        }
        return imageSize;
    }

    // Compares the application context's current display metrics; a square screen counts as
    // portrait.
    public Orientation getCurrentOrientation() {
        final Dimension dimen = getUsableScreenDimensions();
        return dimen.width > dimen.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Sets the requested orientation in the app. When this is called, the app will be
     * told that it can be drawn in certain orientations.
     * @param activity The activity where the orientation will be set.
     * @param orientations How to accept orientations.
     * @return <code>true</code> if the activity should be recreated, <code>false</code> otherwise.
     */
    public boolean setRequestedOrientation(Activity activity, SupportedOrientations orientations) {
        int androidRequestedOrientation;
        // Read before the request is posted, so the recreate decision compares against the
        // orientation the screen has right now.
        Orientation currentOrientation = getCurrentOrientation();
        switch(orientations) {
            case LANDSCAPE_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to landscape.");
                androidRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                break;
            case PORTRAIT_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to portrait.");
                androidRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                break;
            case BOTH:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
                androidRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
            default:
                // Reached only for a constant not handled above; nothing is posted to the UI
                // thread in that case.
                throw new IllegalArgumentException("Unable to set device orientation to " + orientations);
        }
        // The change is posted to the UI thread and the activity is held weakly, so an activity
        // that has already been collected is skipped instead of being kept alive by the pending
        // task.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final int finalAndroidRequestedOrientation = androidRequestedOrientation;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                if(activity != null) {
                    activity.setRequestedOrientation(finalAndroidRequestedOrientation);
                }
            }
        });
        // Only a forced switch to the other orientation needs recreation, and BOTH never does; for
        // example PORTRAIT_ONLY while the screen is landscape returns true, and LANDSCAPE_ONLY
        // while already landscape returns false.
        boolean shouldRecreate = (androidRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE && currentOrientation == Orientation.PORTRAIT) ||
                (androidRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT && currentOrientation == Orientation.LANDSCAPE);
        DpsLog.d(DpsLogCategory.ACTIVITY, "shouldRecreate:%s, currentOrientation:%s, requestedOrientation:%s",
                shouldRecreate,
                currentOrientation,
                getStringFromActivityInfoScreenOrientation(androidRequestedOrientation));
        return shouldRecreate;
    }

    // Used only for the debug log; maps each family of landscape and portrait constants to one
    // word, and anything else to "Other".
    private String getStringFromActivityInfoScreenOrientation(int screenOrientation) {
        String ori;

        switch(screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                ori = "Unspecified";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                ori = "Landscape";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                ori = "Portrait";
                break;
            default:
                ori = "Other";
                break;
        }
        return ori;
    }

    // Reads the tablet or phone key and matches it case-insensitively against the LANDSCAPE and
    // PORTRAIT names; any other value, including null, allows both orientations.
    public boolean setOrientationFromAppSettings(Activity activity) {
        final String screenOrientation;
        if (MainApplication.isTablet()) {
            screenOrientation = _settingsService.getString("ScreenOrientation/Tablet");
        } else {
            screenOrientation = _settingsService.getString("ScreenOrientation/Phone");
        }

        final boolean shouldRecreate;
        if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(screenOrientation)) {
            shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
        } else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(screenOrientation)) {
            shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
        } else {
            shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.BOTH);
        }
        return shouldRecreate;
    }

    // Only in preflight mode does a stored PreflightOrientation of landscape or portrait win; any
    // other value, or non-preflight mode, falls through to the app settings.
    public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity) {
        final boolean shouldRecreate;
        if (MainApplication.isPreflight()) {
            String orientation = _preferencesService.getString("PreflightOrientation");
            if(Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
                shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
                return shouldRecreate;
            }
            if(Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
                shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
                return shouldRecreate;
            }
        }
        shouldRecreate = setOrientationFromAppSettings(activity);
        return shouldRecreate;
    }

    // The highest priority is an initialOrientation extra on the launching intent. The extra must
    // be a String because of the cast. An unrecognized value falls through to the preflight and
    // settings chain.
    public boolean setOrientation(Activity activity) {
        final boolean shouldRecreate;
        Bundle b = activity.getIntent().getExtras();
        if ((b != null) && b.containsKey("initialOrientation")) {
            String orientation = (String)b.get("initialOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
                shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
                return shouldRecreate;
            }
            if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
                shouldRecreate = setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
                return shouldRecreate;
            }
        }

        shouldRecreate = setOrientationFromPreflightOrientationThenAppSettings(activity);
        return shouldRecreate;
    }



    /**
     * Returns the version name of the installed package.
     */
    public String getMarketingVersion() {
        // Stays empty if the package lookup fails; the failure is logged rather than thrown.
        String clientVersion = "";
        try {
            clientVersion = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
        }
        return clientVersion;
    }


    /**
     * Returns the name the OS will use to identify the app.
     * @return the package name of the app.
     */
    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }


    /**
     * Returns the label for the app, as reported by the OS. This is the name the user
     * sees on the launcher.
     * @return the application label.
     */
    public String getApplicationLabel() {
        String retVal = "";
        try {
            PackageManager pm = MainApplication.getAppContext().getPackageManager();
            // The label is looked up from the ApplicationInfo of this app's own package; if that
            // lookup fails, an empty string is returned.
            ApplicationInfo ai = pm.getApplicationInfo(getApplicationId(), PackageManager.GET_META_DATA);
            retVal = String.valueOf(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app should always have a name");
        }
        return retVal;
    }

    /**
     * Returns our own "client version" string, such as "1.0.0 (33ffa)".
     */
    public String getClientVersion() {
        return MainApplication.getViewerVersion() + " (" + MainApplication.getGitHash() + ")";
    }

    // Passes null, which makes the overload use the application context's window manager.
    public Dimension getUsableScreenDimensions() {
        return getUsableScreenDimensions(null);
    }

    // Uses getMetrics, which reports the app-visible area rather than the real panel size;
    // hasSoftNavigationBar relies on the gap between the two.
    public Dimension getUsableScreenDimensions(final Context c) {

        final WindowManager wm;
        if(c != null) {
            wm = (WindowManager)(c.getSystemService(Context.WINDOW_SERVICE));
        } else {
            wm =  (WindowManager)(MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE));
        }

        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Dimension(width, height);
    }

    // Takes the smaller of the VM heap limit in megabytes and the large memory class, floored at
    // zero; for example a 512 MB heap limit with a large class of 256 gives 256.
    public int getMaxMemory() {
        final Runtime runtime = Runtime.getRuntime();
        final int maxMemoryMB = (int)(runtime.maxMemory() / 1024 / 1024);
        final ActivityManager activityManager = (ActivityManager)MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        return Math.max(0, Math.min(activityManager.getLargeMemoryClass(), maxMemoryMB));
    }

    // Returns the bytes currently in use on the heap, computed as total minus free and narrowed to
    // int.
    public int getCurrentMemoryUsage() {
        final long totalMemory = Runtime.getRuntime().totalMemory();
        final long freeMemory = Runtime.getRuntime().freeMemory();
        final long allocatedMemory = totalMemory - freeMemory;
        return (int)allocatedMemory;
    }


    /**
     * Returns <code>true</code> if the current user is a primary user.
     * @return <code>true</code> if the user is a primary user, otherwise <code>false</code>.
     * The default value is <code>true</code>.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isPrimaryUser() {
        // Below API 17, or when no UserManager is returned, the answer is true; otherwise any
        // non-zero serial number for this process's user gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final UserManager um = (UserManager)MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);
            if (null != um) {
                final long serialNumber = um.getSerialNumberForUser(android.os.Process.myUserHandle());
                if (serialNumber != 0L) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Retrieves an environment variable from the process.
     */
    public String getEnv(final String key) {
        return System.getenv(key);
    }

    @SuppressLint("NewApi")
    private static boolean hasSoftNavigationBar(Context ctx) {
        // Computed once per process from whichever context calls it first; every later call
        // returns the cached value, whatever context it passes.
        if (_hasSoftNavigationBar == null) {
            // getRealMetrics is only called from KitKat on, so older versions are always recorded
            // as having no soft bar.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                _hasSoftNavigationBar = false;
            } else {
                WindowManager windowManager = (WindowManager) ctx
                        .getSystemService(Context.WINDOW_SERVICE);

                Display d = windowManager.getDefaultDisplay();

                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);

                // nav bar present if app visible dimensions < physical device dimensions
                _hasSoftNavigationBar = realDisplayMetrics.widthPixels > displayMetrics.widthPixels ||
                                      realDisplayMetrics.heightPixels > displayMetrics.heightPixels;
            }
        }

        return _hasSoftNavigationBar;
    }

    // Starts from the cached navigation bar check. On Android N and later, a true result becomes
    // false while the activity is in multi-window mode. Below N, the cached value is returned
    // unchanged.
    public boolean isImmersiveModeEnabled(Activity activity)
    {
        boolean returnValue = hasSoftNavigationBar(activity.getApplicationContext());

        if (returnValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (!activity.isInMultiWindowMode())
            {
                // for android 7, we have more accurate results
                // we only consider immersive mode enabled if we are not in a split screen
                returnValue = true;
            }
            else
            {
                returnValue = false;
            }
        }

        return returnValue;
    }

    // On N and later this equals isImmersiveModeEnabled; below N it is also false while the
    // accessibility manager reports touch exploration on.
    public boolean hasSoftNavigationBarInActivity(Activity activity){
        return isImmersiveModeEnabled(activity) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !isTalkbackEnabled());
    }

    // Reads the platform navigation_bar_height dimension only when the bar counts as present,
    // otherwise 0, and logs the result at verbose level.
    public int getSoftNavigationBarHeightInActivity(Activity activity){
        int height = 0;
        if (hasSoftNavigationBarInActivity(activity)) {
            height = getResourceDimension("navigation_bar_height");
        }
        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "getSoftNavigationBarHeightInActivity=%d", height);
        return height;
    }

    public enum NavBarPosition{
        LEFT,
        RIGHT,
        BOTTOM
    }

    // In landscape with smallestScreenWidthDp under 600, the bar is at the side. It is LEFT when
    // it stays docked and the display is rotated 270 degrees, otherwise RIGHT. Every other case
    // gives BOTTOM.
    public NavBarPosition getSoftNavigationBarPosition(Activity activity) {
        final Configuration config = activity.getResources().getConfiguration();
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                config.smallestScreenWidthDp < 600) {
            if (softNavigationBarStaysDocked(activity) &&
                    rotation == Surface.ROTATION_270) {
                return NavBarPosition.LEFT;
            }
            return NavBarPosition.RIGHT;
        } else {
            return NavBarPosition.BOTTOM;
        }
    }

    // True only above Android N, when the bar counts as present in this activity, the display is
    // not square and smallestScreenWidthDp is under 600.
    public boolean softNavigationBarStaysDocked(Activity activity) {
        boolean staysDocked = false;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N && hasSoftNavigationBarInActivity(activity)) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            Configuration config = activity.getResources().getConfiguration();
            if(displayMetrics.widthPixels != displayMetrics.heightPixels && config.smallestScreenWidthDp < 600) {
                staysDocked = true;
            }
        }
        return staysDocked;
    }

    // Like the height query, returns 0 when the bar does not count as present in this activity.
    public int getSoftNavigationBarWidthInActivity(Activity activity){
        if (hasSoftNavigationBarInActivity(activity)) {
            return getResourceDimension("navigation_bar_width");
        }
        return 0;
    }


    public int getStatusBarHeight() {
        return getResourceDimension("status_bar_height");
    }

    // Looks up a dimension by name in the android package's resources; an unknown name gives
    // resource id 0, and the method then returns 0 instead of throwing.
    private int getResourceDimension(final String identifier) {
        final Resources res = MainApplication.getAppContext().getResources();
        final int resourceId = res.getIdentifier(identifier, "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }


    // Resolves the theme's actionBarSize attribute to pixels, defaulting to 0 when it is unset.
    // The TypedArray is recycled right after reading, so it must not be touched again.
    public int getActionBarHeight(final Activity activity) {
        TypedArray tv = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
        int actionBarHeight = (int) tv.getDimension(0 /* index */, 0);
        tv.recycle();
        return actionBarHeight;
    }

    public AccessibilityManager getAccessibilityManager() {
        AccessibilityManager am = (AccessibilityManager)MainApplication.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am;
    }
    public boolean isTalkbackEnabled() {
        // Touch exploration counts only while the accessibility manager itself is enabled; both
        // calls fetch the manager afresh from the application.
        return getAccessibilityManager().isEnabled() && getAccessibilityManager().isTouchExplorationEnabled();
    }


    // Each constant stores a megabyte figure in _maxMemoryMB, with HIGH set to Integer.MAX_VALUE.
    public enum MemoryProfile {

        LOW(180),
        MEDIUM(240),
        HIGH(Integer.MAX_VALUE);

        private final int _maxMemoryMB;

        MemoryProfile(final int maxMemoryMB) {
            _maxMemoryMB = maxMemoryMB;
        }
    }

}
