/*
 * Dagger binding that builds the singleton DpsCordovaWebViewFactory in two steps: it constructs
 * the factory with a BackgroundExecutor, then fills its injected ExtensibilityUtils field. attach
 * must run before get or injectMembers, because the two dependency bindings it resolves start out
 * null. getDependencies reports both bindings, so the graph can link them before this binding is
 * used.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.utils.ExtensibilityUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DpsCordovaWebViewFactory}
 * <p>
 * Note: This class was created automatically by the
 * Dagger compiler.  Do not modify!
 */
public final class DpsCordovaWebViewFactory$$InjectAdapter extends Binding<DpsCordovaWebViewFactory> implements MembersInjector<DpsCordovaWebViewFactory>, Provider<DpsCordovaWebViewFactory> {
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<ExtensibilityUtils> extensibilityUtilsBinding;

    public DpsCordovaWebViewFactory$$InjectAdapter() {
        // The two strings are the provide key and the members-injection key for the factory class,
        // and the class literal names what requires these bindings.
        super("com.prirerex.Android.webview.DpsCordovaWebViewFactory", "members/com.prirerex.Android.webview.DpsCordovaWebViewFactory", true, DpsCordovaWebViewFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Both lookups pass the factory class as the requester and this adapter's class loader, so
        // linking reports a missing binding against DpsCordovaWebViewFactory.
        executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
        extensibilityUtilsBinding = (Binding<ExtensibilityUtils>) linker.requestBinding("com.prirerex.Android.utils.ExtensibilityUtils", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The executor goes into the get set because it is a constructor argument, while
        // ExtensibilityUtils goes into the members set because it is assigned to a field
        // afterward.
        getBindings.add(executorBinding);
        injectMembersBindings.add(extensibilityUtilsBinding);
    }

    @Override
    public DpsCordovaWebViewFactory get() {
        DpsCordovaWebViewFactory result = new DpsCordovaWebViewFactory(executorBinding.get());
        // Field injection happens after construction, so _extensibilityUtils is still null while
        // the factory constructor runs.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DpsCordovaWebViewFactory object) {
        object._extensibilityUtils = extensibilityUtilsBinding.get();
    }
}
