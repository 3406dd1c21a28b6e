/*
 * Dagger binding that builds DeviceUtils and fills its three injected fields. The linker first
 * calls attach to look up bindings for Resources, SettingsService and PreferencesService.
 * getDependencies reports them as members-injection dependencies. get constructs the object with
 * the no-argument constructor, and injectMembers copies each binding's current value into the
 * matching field. attach must run before get or injectMembers, because the binding fields stay
 * null until then.
 */
package com.prirerex.Android.utils;

import android.content.res.Resources;

import com.prirerex.Android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils>
    implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {
  private Binding<Resources> _resources;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;

  public DeviceUtils$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on DeviceUtils, so the
    // linker hands out one shared instance.
    super("com.prirerex.Android.utils.DeviceUtils", "members/com.prirerex.Android.utils.DeviceUtils", true, DeviceUtils.class);
  }

  @Override public void attach(Linker linker) {
    _resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
  }

  /**
   * Nothing goes into getBindings because construction takes no arguments; every dependency is a
   * field, so all three count as members-injection dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_resources);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
  }

  @Override public DeviceUtils get() {
    DeviceUtils result = new DeviceUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Writes straight into the package-visible fields, so the target must be fully constructed and
   * the bindings attached first.
   */
  @Override public void injectMembers(DeviceUtils object) {
    object._resources = _resources.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
  }

}
