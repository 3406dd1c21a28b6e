/*
 * Lets the Dagger graph build PinNotificationService and fill its injected field. attach resolves
 * the PinManager binding through the linker. get then creates the service with its no-argument
 * constructor and calls injectMembers, which copies the PinManager that binding provides into the
 * service's instance field.
 */
package com.prirerex.Android.collectionview.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PinNotificationService$$InjectAdapter extends Binding<PinNotificationService> implements MembersInjector<PinNotificationService>, Provider<PinNotificationService> {
  private Binding<PinManager> _pinManager;

  public PinNotificationService$$InjectAdapter() {
    // Both keys use the class name, and false marks the binding as not a singleton, so each get
    // creates a new service object.
    super("com.prirerex.Android.collectionview.pinning.PinNotificationService", "members/com.prirerex.Android.collectionview.pinning.PinNotificationService", false, PinNotificationService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", PinNotificationService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // PinManager is reported only as a members dependency, because the constructor takes no
    // arguments.
    injectMembersBindings.add(_pinManager);
  }

  @Override
  public PinNotificationService get() {
    PinNotificationService result = new PinNotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PinNotificationService object) {
    object._pinManager = _pinManager.get();
  }

}
