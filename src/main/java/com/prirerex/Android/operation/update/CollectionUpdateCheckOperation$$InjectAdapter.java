/*
 * Dagger members injector that fills the injected fields of CollectionUpdateCheckOperation. attach
 * must run before injectMembers, because it resolves the CollectionDependencyHelper binding and
 * the members binding of EntityUpdateCheckOperation. getDependencies reports both as
 * members-injection dependencies. injectMembers sets _helper and then hands the object to the
 * supertype binding, so inherited fields are injected too.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link CollectionUpdateCheckOperation}.
 */
public final class CollectionUpdateCheckOperation$$InjectAdapter
    extends Binding<CollectionUpdateCheckOperation>
    implements MembersInjector<CollectionUpdateCheckOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionUpdateCheckOperation$$InjectAdapter() {
    // A null provide key marks this as a members-only binding: it injects fields into an existing
    // object rather than constructing one.
    super(null, "members/com.prirerex.Android.operation.update.CollectionUpdateCheckOperation", false,
        CollectionUpdateCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding(
        "com.prirerex.Android.operation.helpers.CollectionDependencyHelper", CollectionUpdateCheckOperation.class,
        getClass().getClassLoader());
    // The false flag lets the superclass members binding resolve even if
    // EntityUpdateCheckOperation declares no injected members of its own.
    supertype = (Binding<EntityUpdateCheckOperation>) linker.requestBinding(
        "members/com.prirerex.Android.operation.update.EntityUpdateCheckOperation", CollectionUpdateCheckOperation.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionUpdateCheckOperation object) {
    // _helper is package-private, so this adapter can assign it directly only because it lives in
    // the same package.
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }

}
