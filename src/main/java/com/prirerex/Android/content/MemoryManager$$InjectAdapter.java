/*
 * Builds MemoryManager instances for the Dagger linker. attach resolves one binding per
 * dependency, getDependencies reports those bindings, and get constructs the object and then fills
 * its fields. The SignalFactory goes to the constructor, while the other four dependencies are
 * written straight into fields afterwards. attach must run before get or injectMembers, because
 * the binding fields stay null until then.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements Provider<MemoryManager>, MembersInjector<MemoryManager> {
  private Binding<BitmapUtils> bitmapUtilsBinding;
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<PreferencesService> preferencesServiceBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<SignalFactory> signalFactoryBinding;

  public MemoryManager$$InjectAdapter() {
    // The first key registers this class as the provider of MemoryManager and the second as its
    // members injector; true marks the binding as singleton-scoped.
    super("com.prirerex.Android.content.MemoryManager", "members/com.prirerex.Android.content.MemoryManager", true, MemoryManager.class);
  }

  @Override public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and MemoryManager.class is recorded
    // as the class that requires it.
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", MemoryManager.class, getClass().getClassLoader());
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", MemoryManager.class, getClass().getClassLoader());
    threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", MemoryManager.class, getClass().getClassLoader());
    bitmapUtilsBinding = (Binding<BitmapUtils>) linker.requestBinding("com.prirerex.Android.utils.BitmapUtils", MemoryManager.class, getClass().getClassLoader());
    preferencesServiceBinding = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", MemoryManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor argument is listed in getBindings; the four field dependencies are
    // listed in injectMembersBindings.
    getBindings.add(signalFactoryBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(threadUtilsBinding);
    injectMembersBindings.add(bitmapUtilsBinding);
    injectMembersBindings.add(preferencesServiceBinding);
  }

  @Override public MemoryManager get() {
    // The injected fields are assigned only after the constructor returns.
    MemoryManager result = new MemoryManager(signalFactoryBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MemoryManager object) {
    // Writes the package-visible @Inject fields directly, so this also works on an instance
    // created elsewhere.
    object._deviceUtils = deviceUtilsBinding.get();
    object._threadUtils = threadUtilsBinding.get();
    object._bitmapUtils = bitmapUtilsBinding.get();
    object._preferencesService = preferencesServiceBinding.get();
  }
}
