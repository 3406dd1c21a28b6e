/*
 * Dagger 1 binding that builds SettingsFragment instances and fills their injected fields. The
 * linker calls attach first, which looks up one binding for each dependency and keeps it in a
 * field. getDependencies then reports those bindings to the graph, so they are linked before use.
 * get and injectMembers both read the linked bindings to set the fragment's package-private fields
 * directly.
 */
package com.prirerex.Android.library.settings;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.push.PushService;
import com.prirerex.Android.utils.AlertUtils;
import com.prirerex.Android.utils.BackdoorUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as the binding, the members injector and the provider for SettingsFragment, so one object
 * both constructs the fragment and fills its fields.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
  /**
   * Each field holds the linked binding for one injected dependency; all stay null until attach
   * runs.
   */
  private Binding<SettingsService> _settingsService;

  private Binding<StorageUtils> _storageUtils;

  private Binding<FileUtils> _fileUtils;

  private Binding<BackdoorUtils> _backdoorUtils;

  private Binding<AnalyticsTracker> _analyticsTracker;

  private Binding<DeviceUtils> _deviceUtils;

  private Binding<PushService> _pushService;

  private Binding<AlertUtils> _alertUtils;

  private Binding<ChromeCustomization> _chromeCustomization;

  private Binding<FontUtils> _fontUtils;

  public SettingsFragment$$InjectAdapter() {
    // Passes the provide key (the class name), the members-injection key ("members/" prefix) and
    // false, so the binding is not a singleton, with SettingsFragment as the class that requires
    // it.
    super("com.prirerex.Android.library.settings.SettingsFragment", "members/com.prirerex.Android.library.settings.SettingsFragment", false, SettingsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup uses the dependency's fully qualified class name as its key and names
    // SettingsFragment as the requester. The bindings may not be linked yet when they are
    // returned, which is why they are only read in get and injectMembers.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", SettingsFragment.class, getClass().getClassLoader());
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.prirerex.Android.utils.StorageUtils", SettingsFragment.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prirerex.Android.utils.FileUtils", SettingsFragment.class, getClass().getClassLoader());
    _backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.prirerex.Android.utils.BackdoorUtils", SettingsFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", SettingsFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", SettingsFragment.class, getClass().getClassLoader());
    _pushService = (Binding<PushService>) linker.requestBinding("com.prirerex.Android.push.PushService", SettingsFragment.class, getClass().getClassLoader());
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.prirerex.Android.utils.AlertUtils", SettingsFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", SettingsFragment.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", SettingsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings count as members-injection dependencies; getBindings stays empty because
    // the fragment's constructor takes no arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backdoorUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  @Override
  public SettingsFragment get() {
    // Uses the no-argument constructor, then fills the fields.
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsFragment object) {
    // Each field is set from its binding's get(); this throws NullPointerException if attach has
    // not run, because the binding fields would still be null.
    object._settingsService = _settingsService.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._backdoorUtils = _backdoorUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._deviceUtils = _deviceUtils.get();
    object._pushService = _pushService.get();
    object._alertUtils = _alertUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }
}
