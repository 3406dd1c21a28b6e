/*
 * Dagger members injector for RefreshEntitlementsOperation. attach() requests bindings for the
 * entitlement service, the logging service and the Operation members, and getDependencies() lists
 * all three as members dependencies. injectMembers() sets the two fields and then hands the object
 * to the superclass binding.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation> implements MembersInjector<RefreshEntitlementsOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public RefreshEntitlementsOperation$$InjectAdapter() {
    // The provide key is null, so this binding cannot construct the operation; it only injects
    // into instances created with new.
    super(null, "members/com.prirerex.Android.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each service is looked up by its fully qualified class name, with
    // RefreshEntitlementsOperation recorded as the class that requires it.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.prirerex.Android.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listing these three lets the linker resolve them before injectMembers calls get() on them.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshEntitlementsOperation object) {
    // The superclass members are injected only after both subclass fields are set, which keeps the
    // same order as the purchase injector.
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    supertype.injectMembers(object);
  }
}
