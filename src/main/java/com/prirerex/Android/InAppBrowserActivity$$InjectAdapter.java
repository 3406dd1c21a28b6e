package com.prirerex.Android;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which will inject the members of a given concrete class. Each
 * adapter has three components, one for each of the three core operations required for injection:
 * <ul>
 * <li>To inject dependencies into the fields and methods of a new instance.
 * <li>To inject dependencies into the fields and methods of an existing instance.
 * <li>To enumerate the dependencies of this class.
 * </ul>
 * 
 */
public final class InAppBrowserActivity$$InjectAdapter extends Binding<InAppBrowserActivity>
    implements
        MembersInjector<InAppBrowserActivity>,
        Provider<InAppBrowserActivity> {
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<DpsActivity> supertype;

    /** Creates a binding to {@code members}. */
    public InAppBrowserActivity$$InjectAdapter() {
        // The provide key is the class name and the members key adds the "members/" prefix.
        // NOT_SINGLETON means each get() builds a new activity.
        super("com.prirerex.Android.InAppBrowserActivity", "members/com.prirerex.Android.InAppBrowserActivity", NOT_SINGLETON, InAppBrowserActivity.class);
    }

    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _chromeCustomization =
            (Binding<ChromeCustomization>) linker.requestBinding(
                "com.prirerex.Android.chrome.ChromeCustomization", InAppBrowserActivity.class, getClass().getClassLoader());
        // The superclass binding is requested by its members key, so DpsActivity's own injected
        // fields are filled too.
        supertype =
            (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity",
                InAppBrowserActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>>
        injectMembersBindings) {
        // Both are members-injection dependencies. Construction needs nothing because the
        // constructor takes no arguments.
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(supertype);
    }

    @Override
    public InAppBrowserActivity get() {
        InAppBrowserActivity result = new InAppBrowserActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InAppBrowserActivity object) {
        object._chromeCustomization = _chromeCustomization.get();
        // This class's field is assigned first, then the superclass members are injected.
        supertype.injectMembers(object);
    }

}
