package com.prirerex.Android.push;

import com.prirerex.Android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} and {@code MembersInjector} of injectable members for
 * {@link com.prirerex.Android.push.RegistrationIntentService}. Not intended for direct use.
 */
public final class RegistrationIntentService$$InjectAdapter extends Binding<RegistrationIntentService>
        implements MembersInjector<RegistrationIntentService>,
        Provider<RegistrationIntentService> {
    /**
     * Both bindings are null until attach() resolves them.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<com.prirerex.Android.push.PushService> _pushService;

    public RegistrationIntentService$$InjectAdapter() {
        // false marks this as not a singleton, since the system creates each service instance.
        super("com.prirerex.Android.push.RegistrationIntentService",
                "members/com.prirerex.Android.push.RegistrationIntentService",
                false, RegistrationIntentService.class);
    }

    /**
     * Initializes the injection bindings of this key. Do not access the reference to a Binding
     * before this method is called.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The keys are fully qualified class names and must follow any rename or move of the
        // class.
        _settingsService = (Binding<SettingsService>)linker.requestBinding(
                "com.prirerex.Android.configuration.SettingsService",
                RegistrationIntentService.class, getClass().getClassLoader());
        // PushService is bound as a singleton, so this service shares the instance that other
        // injected classes get.
        _pushService = (Binding<com.prirerex.Android.push.PushService>)linker.requestBinding(
                "com.prirerex.Android.push.PushService",
                RegistrationIntentService.class, getClass().getClassLoader());
    }

    /**
     * Collects the bindings for the direct dependencies of this object.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only members bindings are listed, because get() uses the no-argument constructor.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_pushService);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RegistrationIntentService get() {
        // The constructor already injects itself through the application graph; injectMembers
        // assigns the same fields again.
        RegistrationIntentService result = new RegistrationIntentService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the dependencies of {@code object}.
     */
    @Override
    public void injectMembers(RegistrationIntentService object) {
        // No supertype members are injected for this class.
        object._settingsService = _settingsService.get();
        object._pushService = _pushService.get();
    }
}
