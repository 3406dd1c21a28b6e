/*
 * Supplies Dagger member injection for CollectionDrawerLayout. attach asks the linker for the
 * bindings of the three dependency types. getDependencies reports them as members-injection
 * dependencies, and injectMembers copies each binding's current value into the layout's
 * package-visible fields. attach has to run before injectMembers, because the binding fields start
 * out null.
 */
package com.prirerex.Android.collectionview.view;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class implementing the injection behavior.
 */
public final class CollectionDrawerLayout$$InjectAdapter extends Binding<CollectionDrawerLayout> implements MembersInjector<CollectionDrawerLayout> {

    private Binding<ThreadUtils> _threadUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<ChromeCustomization> _chromeCustomization;

    public CollectionDrawerLayout$$InjectAdapter() {
        // A null provide key means this binding can fill the members of an existing
        // CollectionDrawerLayout but cannot construct one; false marks it as not a singleton.
        super(null, "members/com.prirerex.Android.collectionview.view.CollectionDrawerLayout", false, CollectionDrawerLayout.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each binding is requested by the fully qualified type name, with CollectionDrawerLayout
        // as the requester and this class's loader used to resolve the key.
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", CollectionDrawerLayout.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", CollectionDrawerLayout.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", CollectionDrawerLayout.class, getClass().getClassLoader());
    }

    /**
     * Returns the binding's dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into injectMembersBindings and none into getBindings, because this adapter
        // only assigns fields and has no constructor dependencies.
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_chromeCustomization);
    }

    /**
     * Injects any member fields annotated with @Inject.
     */
    @Override
    public void injectMembers(CollectionDrawerLayout object) {
        // Each get() goes through a binding stored by attach; if injectMembers were called before
        // attach, the field would still be null and this would throw.
        object._threadUtils = _threadUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
    }
}
