/*
 * Dagger binding that builds StorageUtils and then fills its injected fields. The linker first
 * calls attach to resolve one binding per dependency key. It then calls getDependencies to learn
 * that four bindings feed the constructor and three feed fields. get builds the object from the
 * constructor bindings and only then runs injectMembers, so the three fields are still null while
 * the StorageUtils constructor runs and must not be used there.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StorageUtils$$InjectAdapter extends Binding<StorageUtils> implements MembersInjector<StorageUtils>, Provider<StorageUtils> {
  private Binding<SharedPreferencesFactory> parameter_sharedPreferencesFactory;
  private Binding<BackgroundExecutor> parameter_backgroundExecutor;
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<ActivityLifecycleService> parameter_activityLifecycleService;
  private Binding<DeviceUtils> field__deviceUtils;
  private Binding<FileUtils> field__fileUtils;
  private Binding<StorageLocationFactory> field__storageLocationFactory;
  
  public StorageUtils$$InjectAdapter() {
    // The first key asks for a StorageUtils instance and the second injects members into an
    // existing one; true marks the binding as singleton-scoped, matching the class's @Singleton.
    super("com.prirerex.Android.utils.StorageUtils", "members/com.prirerex.Android.utils.StorageUtils", true, StorageUtils.class);
  }
  
  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
		// Each key is a fully qualified class name. These binding fields stay null until attach
		// runs, so get and injectMembers depend on it being called first.
		parameter_sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.prirerex.Android.utils.SharedPreferencesFactory", StorageUtils.class, getClass().getClassLoader());
        parameter_backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", StorageUtils.class, getClass().getClassLoader());
        parameter_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", StorageUtils.class, getClass().getClassLoader());
        parameter_activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.prirerex.Android.utils.ActivityLifecycleService", StorageUtils.class, getClass().getClassLoader());
		
        field__deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", StorageUtils.class, getClass().getClassLoader());
        field__fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils", StorageUtils.class, getClass().getClassLoader());
        field__storageLocationFactory = (Binding<StorageLocationFactory>)linker.requestBinding("com.prirerex.Android.utils.StorageLocationFactory", StorageUtils.class, getClass().getClassLoader());
  }
  
  /**
   * Used internally retrieve the set of dependencies for the {@code getBindings}
   * and the {@code injectMembersBindings} sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(parameter_sharedPreferencesFactory);
    getBindings.add(parameter_backgroundExecutor);
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_activityLifecycleService);
	    
    // Field bindings go in the second set because only injectMembers uses them, not the
    // constructor call in get.
    injectMembersBindings.add(field__deviceUtils);
    injectMembersBindings.add(field__fileUtils);
    injectMembersBindings.add(field__storageLocationFactory);
  }

  @Override public StorageUtils get() {
	StorageUtils result = new StorageUtils(parameter_sharedPreferencesFactory.get(),
			parameter_backgroundExecutor.get(), parameter_signalFactory.get(),
			parameter_activityLifecycleService.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(StorageUtils object) {
    // Each field value comes from its binding's get, so that binding's scope decides whether the
    // instance is shared.
    object._deviceUtils = field__deviceUtils.get();
    object._fileUtils = field__fileUtils.get();
    object._storageLocationFactory = field__storageLocationFactory.get();
  }

}
