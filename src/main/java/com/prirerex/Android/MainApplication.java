/*
 * Sets up the process at launch and exposes process-wide state through static accessors. onCreate
 * first records the context and the instance, because the resource-backed flags such as
 * isPerformance read through getAppContext. It then connects Firebase and calls init, which builds
 * the dependency graph from getModules and caches EntityFactory and SettingsService in static
 * fields. init also upgrades the database and starts analytics, fonts and optional SDKs. Static
 * helpers such as getPublication, getFilesRoot and the flag getters work only after onCreate has
 * set these fields.
 */
package com.prirerex.Android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.prirerex.Android.analytics.AnalyticsAppEvents;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.persistence.UpgradeHelper;
import com.prirerex.Android.utils.PerformanceLogger;
import com.prirerex.Android.utils.Version;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.newrelic.agent.android.NewRelic;

import dagger.ObjectGraph;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainApplication extends Application implements IAdobeAuthClientCredentials {
    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    private static Context _context;
    private static MainApplication _application;
    /**
     * Cache filled lazily by getPublication and replaced by setPublication. Both methods are
     * static synchronized, so they share the class lock.
     */
    private static UnversionedReference<Publication> _publication;

    /**
     * Written only through setCurrentActivity. Nothing here resets it, so it holds whatever was
     * set last, including null.
     */
    private static Activity _currentActivity;
    private ObjectGraph _graph;

    // Whether the first activity of this process has yet to be launched
    private static boolean _isFirstActivityLaunch = true;

    private static EntityFactory _entityFactory;
    private static SettingsService _settingsService;

    @Override
    public void onCreate() {

        DpsLog.i(DpsLogCategory.PERFORMANCE, "App launched");
        // Assigned before anything else because isPerformance, init and the activities'
        // constructor injection read these statics.
        _context = getApplicationContext();
        _application = this;

        try {

            // connect to Firebase
            FirebaseOptions.Builder options = new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setDatabaseUrl(getString(R.string.firebase_database_url))
                .setStorageBucket(getString(R.string.storage_bucket));
            FirebaseApp.initializeApp(getApplicationContext(), options.build());
        } catch (IllegalStateException e) {
            // Firebase is already initialized
            e.printStackTrace();
        }

        if (isPerformance()) {
            PerformanceLogger.init(_context);
            PerformanceLogger.timeStamp("APP_LAUNCH", "App launched");
        }
        // init runs before super.onCreate, so the graph and the cached services exist by the time
        // onCreate returns.
        init();
        super.onCreate();
    }

    protected void init() {
        // Subclasses can override getModules to change the graph. injectStatics then fills the
        // static injection points declared by those modules.
        _graph = ObjectGraph.create(getModules().toArray());
        _graph.injectStatics();

        // Cached statically so that static methods like getPublication and getClientSecret can use
        // the services without an instance.
        _entityFactory = getApplicationGraph().get(EntityFactory.class);
        _settingsService = getApplicationGraph().get(SettingsService.class);

        //running expensive startup tasks on background executor
        getApplicationGraph().get(BackgroundExecutor.class).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the background executor so launch does not wait on it. The returned
                    // endpoint is not used here.
                    _settingsService.getDeliveryEndpoint();
                } catch (IOException e) {
                }
            }
        });

        // Handle any upgrades to the viewer database
        UpgradeHelper databaseHelper = getApplicationGraph().get(UpgradeHelper.class);
        // Runs synchronously on the main thread, before analytics or any SDK setup, so those steps
        // start against an upgraded database.
        databaseHelper.upgradeViewer();

        AnalyticsAppEvents analyticsAppEvents = getApplicationGraph().get(AnalyticsAppEvents.class);
        analyticsAppEvents.activityCreated(this);

        // In a preflight build the login SDK is always initialized. The staging auth environment
        // is selected only when the settings are also non-production.
        if (isPreflight()) {
            // Initialize Adobe login SDK only for development/preflight

            // When we are non-production, override the Adobe auth server to use staging
            if (!_settingsService.isProduction()) {
                AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder()
                    .setApplicationContext(getApplicationContext());
                AdobeAuthIdentityManagementService.getSharedInstance()
                    .setEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
            }
            // Initialize the Adobe ID SDK
            AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
        }

        // Sets fontPath as the attribute the font library reads for custom fonts, app-wide.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
            .setFontAttrId(R.attr.fontPath)
            .build());

        // NewRelic crash and analytics
        if (getNewRelicToken() != null) {
            DpsLog.i(DpsLogCategory.SETTINGS, "Starting NewRelic");
            if (isPerformance()) {
                PerformanceLogger.startTimeStamp("NEW_RELIC", "NewRelic init");
            }

            // Starts the agent tagged with the viewer version, with interaction tracing and
            // logging off. The matching "NEW_RELIC" start and end timestamps bracket it only in
            // performance builds.
            NewRelic.withApplicationToken(getNewRelicToken())
                .withApplicationVersion(getViewerVersion())
                .withInteractionTracing(false)
                .withLoggingEnabled(false)
                .start(this);

            if (isPerformance()) {
                PerformanceLogger.endTimeStamp("NEW_RELIC", "NewRelic init");
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
        }
    }

    protected List<Object> getModules() {
        // The graph contains one module, bound to this application instance.
        return Arrays.asList((Object) new ApplicationModule(this));
    }

    public static Context getAppContext() {
        return _context;
    }

    /**
     * The external files dir, or the internal one when Android has no external one.
     */
    public static File getFilesRoot() {
        // getExternalFilesDir(null) returns null when external storage is unavailable. In that
        // case the internal files dir is used, so callers always get a directory from a set
        // context.
        File filesDir = _context.getExternalFilesDir(null);
        if (filesDir == null) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalFilesDir returns null");
            filesDir = _context.getFilesDir();
        }
        return filesDir;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", currentActivity);
        _currentActivity = currentActivity;
    }

    @SuppressWarnings("unchecked")
    public synchronized static UnversionedReference<Publication> getPublication() {
        if (_publication == null) {
            String id = "urn:" + _settingsService.getProjectId();
            synchronized (UnversionedReference.DATABASE_LOCK) {
                try {
                    _publication = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(id);
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e,
                        "Unable to load unversioned Publication reference from database");
                }
            }
            if (_publication == null) {
                // create a new publication entity
                Publication publication = _entityFactory
                    .createPublication(_settingsService.getProjectId(), _settingsService.getPublicationHref());
                publication.backgroundPersist();
                _publication = _entityFactory
                    .getOrCreateUnversionedReference(publication.getEntityId(), publication);
            }
        }
        return _publication;
    }

    public synchronized static void setPublication(UnversionedReference<Publication> reference) {
        // A null reference throws here, before the cache changes. Otherwise auto-update is enabled
        // and the reference is persisted in the background before it replaces the cache.
        reference.setTryAutoUpdate(true);
        reference.backgroundPersist();
        _publication = reference;
    }

    public static MainApplication getApplication() {
        return _application;
    }

    public static String getResourceString(int resourceId) {
        return getAppContext().getResources().getString(resourceId);
    }

    public ObjectGraph getApplicationGraph() {
        return _graph;
    }

    /**
     * Starts true for each new process and changes only through setIsFirstActivityLaunch.
     */
    public static boolean getIsFirstActivityLaunch() {
        return _isFirstActivityLaunch;
    }

    public static void setIsFirstActivityLaunch(boolean isFirstActivityLaunch) {
        _isFirstActivityLaunch = isFirstActivityLaunch;
    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return _settingsService.isProduction() ? "YOUR_PRODUCTION_CLIENT_SECRET"
            : "YOUR_STAGING_CLIENT_SECRET";
    }

    /**
     * These flags and strings are read from resources on every call, so they need getAppContext to
     * be set by onCreate.
     */
    public static boolean isPreflight() {
        return getAppContext().getResources().getBoolean(R.bool.isPreflight);
    }

    public static boolean isPerformance() {
        return getAppContext().getResources().getBoolean(R.bool.isPerformance);
    }

    public static String getViewerVersion() {
        return getAppContext().getResources().getString(R.string.viewerVersion);
    }

    static String getNewRelicToken() {
        return getAppContext().getResources().getString(R.string.newRelicToken);
    }

    public static String getGitHash() {
        return getAppContext().getResources().getString(R.string.gitHash);
    }

    public static boolean isTablet() {
        return getAppContext().getResources().getBoolean(R.bool.isTablet);
    }

}
