/*
 * Lets the Dagger graph construct PinUtils. attach resolves the SettingsService and BitmapFactory
 * bindings, and get passes the objects they provide to the constructor. PinUtils has no injected
 * fields, so this adapter only provides instances and is not a members injector.
 */
package com.prirerex.Android.collectionview.pinning;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.image.BitmapFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PinUtils$$InjectAdapter extends Binding<PinUtils> implements Provider<PinUtils> {
  private Binding<SettingsService> settingsService;
  private Binding<BitmapFactory> bitmapFactory;

  public PinUtils$$InjectAdapter() {
    // true marks the binding as a singleton, matching the @Singleton annotation, so the graph
    // reuses one PinUtils.
    super("com.prirerex.Android.collectionview.pinning.PinUtils", "members/com.prirerex.Android.collectionview.pinning.PinUtils", true, PinUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", PinUtils.class, getClass().getClassLoader());
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prirerex.Android.image.BitmapFactory", PinUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor arguments, so they belong in the get set rather than the members set.
    getBindings.add(settingsService);
    getBindings.add(bitmapFactory);
  }

  @Override
  public PinUtils get() {
    PinUtils result = new PinUtils(settingsService.get(), bitmapFactory.get());
    return result;
  }

}
