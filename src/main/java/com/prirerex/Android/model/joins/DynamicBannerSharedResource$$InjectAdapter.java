/*
 * Supplies Dagger with DynamicBannerSharedResource instances. The class declares no @Inject
 * instance fields of its own, so this adapter only delegates. attach() requests the members
 * injector of DynamicContentSharedResource. get() builds an instance with the no-arg constructor
 * and hands it to that injector, so the inherited fields are filled.
 */
package com.prirerex.Android.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DynamicBannerSharedResource$$InjectAdapter extends Binding<DynamicBannerSharedResource> implements MembersInjector<DynamicBannerSharedResource>, Provider<DynamicBannerSharedResource> {
    private Binding<DynamicContentSharedResource> supertype;

    public DynamicBannerSharedResource$$InjectAdapter() {
        super("com.prirerex.Android.model.joins.DynamicBannerSharedResource", "members/com.prirerex.Android.model.joins.DynamicBannerSharedResource", false, DynamicBannerSharedResource.class);
    }
    @Override
    public void attach(Linker linker) {
        // The "members/" prefix asks for the supertype's members injector rather than a provider
        // of it, which is what injectMembers() needs.
        supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/com.prirerex.Android.model.joins.DynamicContentSharedResource", DynamicBannerSharedResource.class, getClass().getClassLoader(), false, true);
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }
    @Override
    public DynamicBannerSharedResource get() {
        DynamicBannerSharedResource result = new DynamicBannerSharedResource();
        injectMembers(result);
        return result;
    }
    @Override
    public void injectMembers(DynamicBannerSharedResource object) {
        // No fields of this class are set here, because all of them come from the supertype.
        supertype.injectMembers(object);
    }
}
