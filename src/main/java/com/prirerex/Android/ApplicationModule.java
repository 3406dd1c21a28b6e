package com.prirerex.Android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationProvider;
import com.prirerex.Android.entitlement.EntitlementService;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * The application's Dagger module. Its adapter, ApplicationModule$$ModuleAdapter, is written by hand
 * like the other adapters of the project and must list the same injects and static injections.
 * injects: every class that is got from the graph or injected into; staticInjections: every class
 * with a $$StaticInjection.
 */
@Module(
    injects = {
        com.prirerex.Android.glide.DpsSafeKeyGenerator.class,
        com.prirerex.Android.model.vo.ArticleDescriptor.class,
        com.prirerex.Android.model.vo.BannerDescriptor.class,
        com.prirerex.Android.model.vo.DynamicBannerDescriptor.class,
        com.prirerex.Android.model.vo.LinkDescriptor.class,
        com.prirerex.Android.operation.PersistenceUtils.class,
        com.prirerex.Android.persistence.ModelObjectCache.class,
        com.prirerex.Android.signal.SignalFactory.class,
        com.prirerex.Android.signal.collection.SignalingArrayList.class,
        com.prirerex.Android.signal.collection.SignalingHashMap.class,
        com.prirerex.Android.utils.AssetUtils.class,
        com.prirerex.Android.utils.BitmapUtils.class,
        com.prirerex.Android.utils.TimeUtils.class,
        com.prirerex.Android.utils.ViewUtils.class,
        com.prirerex.Android.utils.factories.ScrollerFactory.class,
        com.prirerex.Android.utils.factories.StreamFactory.class
    },
    staticInjections = {
        com.prirerex.Android.signal.collection.SignalingArrayList.class,
        com.prirerex.Android.signal.collection.SignalingHashMap.class
    }
)
public class ApplicationModule {
    private final MainApplication _application;

    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    @Provides
    Context provideContext() {
        return _application.getApplicationContext();
    }

    @Provides
    Application provideApplication() {
        return _application;
    }

    @Provides
    MainApplication provideMainApplication() {
        return _application;
    }

    @Provides
    Resources provideResources() {
        return _application.getResources();
    }

    @Provides
    ObjectGraph provideObjectGraph() {
        return _application.getApplicationGraph();
    }

    @Provides @Singleton
    JsonFactory provideJsonFactory() {
        return new JsonFactory();
    }

    @Provides @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    @Provides @Singleton
    ReferralMetrics provideReferralMetrics() {
        return new ReferralMetrics();
    }

    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
