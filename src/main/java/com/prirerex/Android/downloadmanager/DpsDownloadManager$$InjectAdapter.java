/*
 * Dagger 1 binding that builds a DpsDownloadManager and fills its three injected fields. The
 * linker calls attach first, which resolves bindings for the runnable factory, logging service and
 * network utilities by key. getDependencies then reports those bindings, and get and injectMembers
 * read them, so both need attach to have run. get constructs the manager and then assigns the
 * fields from the bindings.
 */
package com.prirerex.Android.downloadmanager;

import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DpsDownloadManager}.
 */
public final class DpsDownloadManager$$InjectAdapter extends Binding<DpsDownloadManager>
        implements
        MembersInjector<DpsDownloadManager>,
        Provider<DpsDownloadManager> {
    private Binding<DpsDownloadRunnableFactory> _downloadRunnableFactory;
    private Binding<LoggingService> _loggingService;
    private Binding<NetworkUtils> _networkUtils;

    public DpsDownloadManager$$InjectAdapter() {
        // The provide key and the members key name the same class, and true marks the binding as a
        // singleton, matching the @Singleton annotation on the class.
        super(
                "com.prirerex.Android.downloadmanager.DpsDownloadManager",
                "members/com.prirerex.Android.downloadmanager.DpsDownloadManager",
                true,
                DpsDownloadManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this._downloadRunnableFactory = (Binding<DpsDownloadRunnableFactory>) linker
                .requestBinding(
                        "com.prirerex.Android.downloadmanager.DpsDownloadRunnableFactory",
                        DpsDownloadManager.class,
                        this.getClass().getClassLoader());
        this._loggingService = (Binding<LoggingService>) linker
                .requestBinding(
                        "com.prirerex.Android.logging.LoggingService",
                        DpsDownloadManager.class,
                        this.getClass().getClassLoader());
        this._networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
                "com.prirerex.Android.utils.NetworkUtils",
                DpsDownloadManager.class,
                this.getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // All three go into the members-injection set rather than the get set, because the
        // manager's constructor takes no arguments and the values land in fields.
        injectMembersBindings.add(this._downloadRunnableFactory);
        injectMembersBindings.add(this._loggingService);
        injectMembersBindings.add(this._networkUtils);
    }

    @Override
    public DpsDownloadManager get() {
        DpsDownloadManager result = new DpsDownloadManager();
        // The manager's constructor already injects itself through the application graph, so this
        // assigns the same three fields a second time.
        this.injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DpsDownloadManager object) {
        object._downloadRunnableFactory = this._downloadRunnableFactory
                .get();
        object._loggingService = this._loggingService.get();
        object._networkUtils = this._networkUtils.get();
    }
}
