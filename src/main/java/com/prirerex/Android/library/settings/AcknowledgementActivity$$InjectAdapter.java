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
 * dependencies of {@code AcknowledgementActivity} and provides injected instances
 * through Dagger.
 * <p/>
 * When used in conjunction with the Dagger Compiler, you should not use this
 * type directly. Instead, you interact with it only through instances of
 * {@code dagger.Lazy<AcknowledgementActivity>} or {@code Provider<AcknowledgementActivity>}.
 *
 * This class is an implementation detail used by the Dagger code 
 * generator and interpreted by its runtime. APIs may change 
 * without warning. Use {@code Binding<AcknowledgementActivity>}
 * as a type in your application and the Dagger Compiler will generate a
 * suitable instance.
 */
public final class AcknowledgementActivity$$InjectAdapter extends Binding<AcknowledgementActivity> implements Provider<AcknowledgementActivity>, MembersInjector<AcknowledgementActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  public AcknowledgementActivity$$InjectAdapter() {
    // Arguments are the provider key, the members-injection key prefixed with "members/", false
    // for non-singleton, and the class that requires the binding.
    super("com.prirerex.Android.library.settings.AcknowledgementActivity", "members/com.prirerex.Android.library.settings.AcknowledgementActivity", false, AcknowledgementActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Binding keys are fully qualified class names. They must follow any rename or move of the
    // injected types.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", AcknowledgementActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    // The "members/" key requests DpsActivity's member injector, so fields declared on the
    // superclass are filled too. The flags do not require DpsActivity to have injections of its
    // own.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity", AcknowledgementActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to retrieve the set of dependencies of this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are members-injection dependencies and none is a get dependency, because
    // the activity is built with its no-argument constructor.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance of {@code AcknowledgementActivity} which will have its dependencies injected
   * through constructor-, field- and method-based injection.
   */
  @Override
  public AcknowledgementActivity get() {
    // The constructor already injects itself through the application graph, and injectMembers then
    // assigns the fields again.
    AcknowledgementActivity result = new AcknowledgementActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code AcknowledgementActivity} according to constructor-,
   * field- and method-based injection. If you are using this
   * class directly in your code, you should not call it.
   * INSTEAD, you should use instances of {@link javax.inject.Provider}.
   */
  @Override
  public void injectMembers(AcknowledgementActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // The superclass members are injected after this class's own three fields.
    supertype.injectMembers(object);
  }
}
