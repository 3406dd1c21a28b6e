package com.prirerex.Android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationProvider;
import com.prirerex.Android.entitlement.EntitlementService;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Dagger 1 loads this adapter by name for ApplicationModule; it has no reflective fallback for modules.
 * INJECTS and STATIC_INJECTIONS mirror the module's injects and staticInjections.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
    private static final String[] INJECTS = {
        "members/com.prirerex.Android.glide.DpsSafeKeyGenerator",
        "members/com.prirerex.Android.model.vo.ArticleDescriptor",
        "members/com.prirerex.Android.model.vo.BannerDescriptor",
        "members/com.prirerex.Android.model.vo.DynamicBannerDescriptor",
        "members/com.prirerex.Android.model.vo.LinkDescriptor",
        "members/com.prirerex.Android.operation.PersistenceUtils",
        "members/com.prirerex.Android.persistence.ModelObjectCache",
        "members/com.prirerex.Android.signal.SignalFactory",
        "members/com.prirerex.Android.signal.collection.SignalingArrayList",
        "members/com.prirerex.Android.signal.collection.SignalingHashMap",
        "members/com.prirerex.Android.utils.AssetUtils",
        "members/com.prirerex.Android.utils.BitmapUtils",
        "members/com.prirerex.Android.utils.TimeUtils",
        "members/com.prirerex.Android.utils.ViewUtils",
        "members/com.prirerex.Android.utils.factories.ScrollerFactory",
        "members/com.prirerex.Android.utils.factories.StreamFactory"
    };
    private static final Class<?>[] STATIC_INJECTIONS = {
        com.prirerex.Android.signal.collection.SignalingArrayList.class,
        com.prirerex.Android.signal.collection.SignalingHashMap.class
    };
    private static final Class<?>[] INCLUDES = { };

    public ApplicationModule$$ModuleAdapter() {
        super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override
    public void getBindings(BindingsGroup bindings, ApplicationModule module) {
        bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
        bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.prirerex.Android.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
        bindings.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
        bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
        bindings.contributeProvidesBinding("okhttp3.OkHttpClient", new ProvideOkHttpClientProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", new ProvideReferralMetricsProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.prirerex.Android.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    }

    /**
     * Binding for {@link ApplicationModule#provideContext()}.
     */
    public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
        private final ApplicationModule module;

        public ProvideContextProvidesAdapter(ApplicationModule module) {
            super("android.content.Context", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideContext");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public Context get() {
            return module.provideContext();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideApplication()}.
     */
    public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
        private final ApplicationModule module;

        public ProvideApplicationProvidesAdapter(ApplicationModule module) {
            super("android.app.Application", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideApplication");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public Application get() {
            return module.provideApplication();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideMainApplication()}.
     */
    public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
        private final ApplicationModule module;

        public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
            super("com.prirerex.Android.MainApplication", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideMainApplication");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public MainApplication get() {
            return module.provideMainApplication();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideResources()}.
     */
    public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
        private final ApplicationModule module;

        public ProvideResourcesProvidesAdapter(ApplicationModule module) {
            super("android.content.res.Resources", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideResources");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public Resources get() {
            return module.provideResources();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideObjectGraph()}.
     */
    public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
        private final ApplicationModule module;

        public ProvideObjectGraphProvidesAdapter(ApplicationModule module) {
            super("dagger.ObjectGraph", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideObjectGraph");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public ObjectGraph get() {
            return module.provideObjectGraph();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideJsonFactory()}.
     */
    public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
        private final ApplicationModule module;

        public ProvideJsonFactoryProvidesAdapter(ApplicationModule module) {
            super("com.fasterxml.jackson.core.JsonFactory", IS_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideJsonFactory");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public JsonFactory get() {
            return module.provideJsonFactory();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideOkHttpClient()}.
     */
    public static final class ProvideOkHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> implements Provider<OkHttpClient> {
        private final ApplicationModule module;

        public ProvideOkHttpClientProvidesAdapter(ApplicationModule module) {
            super("okhttp3.OkHttpClient", IS_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideOkHttpClient");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public OkHttpClient get() {
            return module.provideOkHttpClient();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideReferralMetrics()}.
     */
    public static final class ProvideReferralMetricsProvidesAdapter extends ProvidesBinding<ReferralMetrics> implements Provider<ReferralMetrics> {
        private final ApplicationModule module;

        public ProvideReferralMetricsProvidesAdapter(ApplicationModule module) {
            super("com.prirerex.Android.analytics.metrics.ReferralMetrics", IS_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideReferralMetrics");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public ReferralMetrics get() {
            return module.provideReferralMetrics();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideAuthenticationProvider(EntitlementService)}.
     */
    public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
            implements Provider<AuthenticationProvider> {
        private final ApplicationModule module;
        private Binding<EntitlementService> entitlementService;

        public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
            super("com.prirerex.Android.auth.AuthenticationProvider", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideAuthenticationProvider");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(entitlementService);
        }

        @Override
        public AuthenticationProvider get() {
            return module.provideAuthenticationProvider(entitlementService.get());
        }
    }
}
