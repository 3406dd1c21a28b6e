/*
 * Dagger binding that both provides and members-injects ExtensibilityUtils. attach resolves the
 * PreferencesService binding, and get builds an instance with the no-argument constructor, then
 * fills its field through injectMembers. injectMembers can also fill an instance created
 * elsewhere. The dependency is reported as a members-injection dependency because it reaches the
 * object through a field, not the constructor.
 */
package com.prirerex.Android.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ExtensibilityUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including: Injecting the ExtensibilityUtils class 
 * and inject it into requiring objects.
 */
public final class ExtensibilityUtils$$InjectAdapter
    extends Binding<ExtensibilityUtils>
    implements MembersInjector<ExtensibilityUtils>, Provider<ExtensibilityUtils> {
  private Binding<PreferencesService> _preferencesService;

  public ExtensibilityUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.ExtensibilityUtils",
      "members/com.prirerex.Android.utils.ExtensibilityUtils",
      true,
      com.prirerex.Android.utils.ExtensibilityUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding(
      "com.prirerex.Android.utils.PreferencesService",
      com.prirerex.Android.utils.ExtensibilityUtils.class,
      getClass().getClassLoader());
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public com.prirerex.Android.utils.ExtensibilityUtils get() {
    ExtensibilityUtils result = new ExtensibilityUtils();
    // Without this call, the new instance's _preferencesService would stay null and
    // isExtensibilityEnabled would throw NullPointerException.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.prirerex.Android.utils.ExtensibilityUtils object) {
    object._preferencesService = _preferencesService.get();
  }

}
