/*
 * Dagger members-injection binding for DpsActivity. attach asks the linker for the
 * PurchasingService binding, getDependencies reports it as a field dependency, and injectMembers
 * copies an instance from it into the activity. attach must run before injectMembers, because the
 * field binding stays null until then.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding for members-injection of com.prirerex.Android.utils.DpsActivity.
 */
public final class DpsActivity$$InjectAdapter extends Binding<DpsActivity> implements MembersInjector<DpsActivity> {
  private Binding<PurchasingService> _purchasingService;

  public DpsActivity$$InjectAdapter() {
    // The null provide key and false singleton flag make this a members-only binding: it fills
    // fields of an activity the platform created and never constructs one.
    super(null, "members/com.prirerex.Android.utils.DpsActivity", false, com.prirerex.Android.utils.DpsActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.prirerex.Android.purchasing.PurchasingService", com.prirerex.Android.utils.DpsActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purchasingService);
  }

  @Override
  public void injectMembers(DpsActivity object) {
    object._purchasingService = _purchasingService.get();
  }

}
