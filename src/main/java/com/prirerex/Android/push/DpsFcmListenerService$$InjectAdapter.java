package com.prirerex.Android.push;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} and {@code MembersInjector} of injectable members for
 * {@link com.prirerex.Android.push.DpsFcmListenerService}. Not intended for direct use.
 */
public final class DpsFcmListenerService$$InjectAdapter extends Binding<DpsFcmListenerService>
        implements MembersInjector<DpsFcmListenerService>, Provider<DpsFcmListenerService> {
    /**
     * Both bindings are null until attach() resolves them.
     */
    private Binding<PushService> _pushService;
    private Binding<FirebaseMessagingService> supertype;

    public DpsFcmListenerService$$InjectAdapter() {
        // false marks this as not a singleton; the members key lets the graph inject an instance
        // the system created.
        super("com.prirerex.Android.push.DpsFcmListenerService",
                "members/com.prirerex.Android.push.DpsFcmListenerService", false,
                DpsFcmListenerService.class);
    }

    /**
     * Initializes the injection bindings of this key. Do not access the reference to a Binding
     * before this method is called.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _pushService = (Binding<PushService>)linker.requestBinding(
                "com.prirerex.Android.push.PushService", DpsFcmListenerService.class,
                getClass().getClassLoader());
        // The trailing false lets the supertype have no injectable members at all.
        supertype = (Binding<FirebaseMessagingService>)linker.requestBinding(
                "members/com.google.firebase.messaging.FirebaseMessagingService",
                DpsFcmListenerService.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Collects the bindings for the direct dependencies of this object.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only members bindings are listed, because get() uses the no-argument constructor.
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DpsFcmListenerService get() {
        // The constructor already injects itself through the application graph; injectMembers then
        // assigns the same fields again.
        DpsFcmListenerService result = new DpsFcmListenerService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the dependencies of {@code object}.
     */
    @Override
    public void injectMembers(DpsFcmListenerService object) {
        object._pushService = _pushService.get();
        // The subclass field is set before the supertype's members are injected.
        supertype.injectMembers(object);
    }
}
