/*
 * Dagger members injector for CollectionVisibilityCheckOperation. attach resolves the
 * EntitlementService binding and the members binding of EntityUpdateCheckOperation, and it must
 * run before injectMembers uses them. getDependencies lists both as members-injection
 * dependencies. injectMembers assigns _entitlementService and then delegates to the supertype
 * binding so inherited fields are filled as well.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link CollectionVisibilityCheckOperation}.
 */
public final class CollectionVisibilityCheckOperation$$InjectAdapter
    extends Binding<CollectionVisibilityCheckOperation>
    implements MembersInjector<CollectionVisibilityCheckOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionVisibilityCheckOperation$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it fills fields of an existing
    // operation and never constructs one.
    super(null, "members/com.prirerex.Android.operation.update.CollectionVisibilityCheckOperation", false,
        CollectionVisibilityCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
        "com.prirerex.Android.entitlement.EntitlementService", CollectionVisibilityCheckOperation.class,
        getClass().getClassLoader());
    // The false flag allows the superclass members binding even when EntityUpdateCheckOperation
    // has no injected members of its own.
    supertype = (Binding<EntityUpdateCheckOperation>) linker.requestBinding(
        "members/com.prirerex.Android.operation.update.EntityUpdateCheckOperation",
        CollectionVisibilityCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionVisibilityCheckOperation object) {
    // The field is package-private, which is why this adapter in the same package can set it
    // directly.
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }

}
