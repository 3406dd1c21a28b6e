/*
 * Dagger binding that builds an OperationManager. attach asks the linker for the four constructor
 * dependencies by their class-name keys. getDependencies reports those bindings so the graph can
 * be linked and checked, and get constructs a manager from them. attach must run before get,
 * because the dependency fields stay null until then.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.utils.ActivityLifecycleService;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.TimeUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<ActivityLifecycleService> activityLifecycleService;
  private Binding<TimeUtils> timeUtils;

  public OperationManager$$InjectAdapter() {
    // The first key is used to provide instances, the second for members injection.
    super("com.prirerex.Android.operation.OperationManager", "members/com.prirerex.Android.operation.OperationManager", true, OperationManager.class);
  }

  /**
   * Requests the bindings of the constructor dependencies from the linker.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", OperationManager.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", OperationManager.class, getClass().getClassLoader());
    activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prirerex.Android.utils.ActivityLifecycleService", OperationManager.class, getClass().getClassLoader());
    timeUtils = (Binding<TimeUtils>) linker.requestBinding("com.prirerex.Android.utils.TimeUtils", OperationManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are added; injectMembersBindings is left untouched because the
    // manager's only injection point is its constructor.
    getBindings.add(executor);
    getBindings.add(networkUtils);
    getBindings.add(activityLifecycleService);
    getBindings.add(timeUtils);
  }

  @Override
  public OperationManager get() {
    // Each call constructs a new manager from the current values of the four bindings.
    OperationManager result = new OperationManager(executor.get(), networkUtils.get(), activityLifecycleService.get(), timeUtils.get());
    return result;
  }

}
