/*
 * Lets the dependency-injection linker build a SharedResource and fill its members. attach looks
 * up the members binding of Entity, and getDependencies reports it as a members dependency. get
 * creates the object with the package-private constructor and then calls injectMembers, which
 * passes all the work to the Entity binding. attach must run first, because supertype stays null
 * until then.
 */
package com.prirerex.Android.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SharedResource$$InjectAdapter extends Binding<SharedResource> implements MembersInjector<SharedResource>, Provider<SharedResource> {
    private Binding<Entity> supertype;

    public SharedResource$$InjectAdapter() {
        super("com.prirerex.Android.model.SharedResource", "members/com.prirerex.Android.model.SharedResource", false, com.prirerex.Android.model.SharedResource.class);
    }

    @Override public void attach(Linker linker) {
        supertype = (Binding<Entity>) linker.requestBinding("members/com.prirerex.Android.model.Entity", com.prirerex.Android.model.SharedResource.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override public SharedResource get() {
        com.prirerex.Android.model.SharedResource result = new com.prirerex.Android.model.SharedResource();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(SharedResource object) {
        // SharedResource adds no instance fields of its own to inject, because its injected fields
        // are static, so only the Entity part is filled here.
        supertype.injectMembers(object);
    }

}
