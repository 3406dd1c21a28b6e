/*
 * Builds ActivityLifecycleService instances for the Dagger 1 object graph by constructor
 * injection. attach must run first, because it resolves the MainApplication and SignalFactory
 * bindings that get reads. get then passes their current values into the constructor. Both
 * dependencies are reported as get-bindings rather than member bindings, since the service takes
 * them as constructor arguments.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    // The two keys identify the type for provision and for member injection. The true flag marks
    // the binding as a singleton, matching @Singleton on the class.
    super("com.prirerex.Android.utils.ActivityLifecycleService", "members/com.prirerex.Android.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  @Override
  public void attach(Linker linker) {
    app = (Binding<MainApplication>) linker.requestBinding("com.prirerex.Android.MainApplication", ActivityLifecycleService.class, getClass().getClassLoader());
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", ActivityLifecycleService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  @Override
  public ActivityLifecycleService get() {
    ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
    return result;
  }
}
