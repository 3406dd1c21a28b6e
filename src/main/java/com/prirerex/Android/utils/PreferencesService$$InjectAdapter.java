/*
 * Supplies PreferencesService to the Dagger graph. attach looks up the SharedPreferencesFactory
 * binding, getDependencies reports it so the linker resolves it, and get constructs a
 * PreferencesService around the factory it yields.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-based implementation of {@code com.prirerex.Android.utils.PreferencesService}.
 */
public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService>
    implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    // The true argument makes the binding singleton-scoped, so the graph reuses one instance.
    super("com.prirerex.Android.utils.PreferencesService", "members/com.prirerex.Android.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  public void attach(Linker linker) {
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.prirerex.Android.utils.SharedPreferencesFactory", PreferencesService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    // sharedPreferencesFactory stays null until attach has run.
    PreferencesService result = new PreferencesService(sharedPreferencesFactory.get());
    return result;
  }

}
