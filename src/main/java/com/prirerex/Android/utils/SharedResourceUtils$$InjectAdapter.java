/*
 * Dagger binding that builds SharedResourceUtils by constructor injection: attach asks the linker
 * for the SettingsService binding, getDependencies reports it as a construction dependency, and
 * get passes its current value into a new SharedResourceUtils.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.configuration.SettingsService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {
  private Binding<SettingsService> settingsService;

  public SharedResourceUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.SharedResourceUtils", "members/com.prirerex.Android.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", SharedResourceUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(settingsService);
  }

  @Override
  public SharedResourceUtils get() {
    // Needs attach to have run first; until then settingsService is null and this call throws.
    SharedResourceUtils result = new SharedResourceUtils(settingsService.get());
    return result;
  }
}
