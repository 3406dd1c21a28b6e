package com.prirerex.Android.library.settings;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which injects the
 * dependencies of {@code SettingsActivity} and provides injected instances
 * through Dagger.
 * <p/>
 * When used in conjunction with the Dagger Compiler, you should not use this
 * type directly. Instead, you interact with it only through instances of
 * {@code dagger.Lazy<SettingsActivity>} or {@code Provider<SettingsActivity>}.
 *
 * This class is an implementation detail used by the Dagger code 
 * generator and interpreted by its runtime. APIs may change 
 * without warning. Use {@code Binding<SettingsActivity>}
 * as a type in your application and the Dagger Compiler will generate a
 * suitable instance.
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> implements Provider<SettingsActivity>, MembersInjector<SettingsActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    // Arguments are the provider key, the "members/" injection key, false for non-singleton, and
    // the class that requires the binding.
    super("com.prirerex.Android.library.settings.SettingsActivity", "members/com.prirerex.Android.library.settings.SettingsActivity", false, SettingsActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // These string keys must match the fully qualified names of the injected types.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", SettingsActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", SettingsActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", SettingsActivity.class, getClass().getClassLoader());
    // This requests DpsActivity's member injector so superclass fields are filled too. DpsActivity
    // is not required to declare injections.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to retrieve the set of dependencies of this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is listed as a members-injection dependency, since construction itself needs
    // none.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance of {@code SettingsActivity} which will have its dependencies injected
   * through constructor-, field- and method-based injection.
   */
  @Override
  public SettingsActivity get() {
    // The no-argument constructor already injects through the application graph before
    // injectMembers runs.
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code SettingsActivity} according to constructor-,
   * field- and method-based injection. If you are using this
   * class directly in your code, you should not call it.
   * INSTEAD, you should use instances of {@link javax.inject.Provider}.
   */
  @Override
  public void injectMembers(SettingsActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // The superclass fields are injected after the three fields of this class.
    supertype.injectMembers(object);
  }
}
