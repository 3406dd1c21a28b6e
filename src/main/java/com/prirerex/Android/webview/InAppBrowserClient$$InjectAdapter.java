/*
 * Dagger members-injection binding for InAppBrowserClient that supplies its network and
 * shared-resource utilities. attach resolves both bindings through the linker, getDependencies
 * reports them for linking, and injectMembers writes their values into the client's
 * package-private fields. The client calls this from its constructor, so both fields are set
 * before any WebView callback can run.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** 
 * A binding to inject the members of {@link InAppBrowserClient} instances.
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient>
        implements MembersInjector<InAppBrowserClient> {
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    public InAppBrowserClient$$InjectAdapter() {
        // The first argument is null because this adapter only injects members of a client that
        // already exists, and the false flag means it is not a singleton.
        super(null, "members/com.prirerex.Android.webview.InAppBrowserClient", false, InAppBrowserClient.class);
    }

    @Override
    public void attach(Linker linker) {
        // The keys are fully qualified type names, and InAppBrowserClient is passed as the class
        // that requires them.
        _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_sharedResourceUtils);
    }

    @Override
    public void injectMembers(InAppBrowserClient object) {
        object._networkUtils = _networkUtils.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
    }

}
