/*
 * Dagger members injector for PurchaseOperation. attach() asks the linker for the purchasing
 * service, the entitlement service and the Operation members binding, and getDependencies()
 * reports all three. injectMembers() fills the two fields and then runs the superclass injection.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PurchaseOperation$$InjectAdapter extends Binding<PurchaseOperation> implements MembersInjector<PurchaseOperation> {
  private Binding<PurchasingService> _purchasingService;
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public PurchaseOperation$$InjectAdapter() {
    // The provide key is null, so this binding only injects members into instances built elsewhere
    // and never constructs one itself.
    super(null, "members/com.prirerex.Android.operation.PurchaseOperation", false, PurchaseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.prirerex.Android.purchasing.PurchasingService", PurchaseOperation.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", PurchaseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", PurchaseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are reported as members-injection dependencies, which tells the linker to resolve
    // them before injectMembers runs.
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PurchaseOperation object) {
    // The subclass fields are assigned first, and the Operation members are injected afterwards
    // through the supertype binding.
    object._purchasingService = _purchasingService.get();
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}
