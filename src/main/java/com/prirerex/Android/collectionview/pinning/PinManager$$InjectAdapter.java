/*
 * Supplies PinManager instances to Dagger by constructor injection. Dagger's linker first calls
 * attach, which looks up one binding for each of the eleven constructor dependencies by its fully
 * qualified class name. getDependencies then reports those bindings so the graph can be checked
 * and linked. get reads one value from each binding and passes them to the PinManager constructor.
 * attach must run before get or getDependencies, because the binding fields stay null until then.
 */
package com.prirerex.Android.collectionview.pinning;

import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.ActivityLifecycleService;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.ExceptionUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Looking up dependencies
 * <li>Injecting dependencies into methods
 * <li>Supplying instances
 * </ul>
 */
public final class PinManager$$InjectAdapter extends Binding<PinManager> implements Provider<PinManager> {

  /**
   * One binding per PinManager constructor parameter, each null until attach assigns it.
   */
  private Binding<OperationFactory> operationFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<SignalFactory> signalFactory;
  private Binding<NetworkUtils> networkUtils;
  private Binding<ActivityLifecycleService> activityLifecycleService;
  private Binding<DatabaseUtils> databaseUtils;
  private Binding<PreferencesService> preferenceService;
  private Binding<CollectionEvents> collectionEvents;
  private Binding<ExceptionUtils> exceptionUtils;
  private Binding<PinUtils> pinUtils;
  private Binding<ThreadUtils> threadUtils;

  /** Constructor */
  public PinManager$$InjectAdapter() {
    // Passes the provide key, then the members key, then true so Dagger keeps a single instance,
    // matching the @Singleton annotation on PinManager. PinManager.class is recorded as the
    // requester.
    super("com.prirerex.Android.collectionview.pinning.PinManager", "members/com.prirerex.Android.collectionview.pinning.PinManager", true, PinManager.class);
  }
  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is a dependency's fully qualified class name, and it must match the key its
    // provider registers. PinManager.class is passed as the requester, and this adapter's class
    // loader is used to load the dependency's binding. The unchecked cast is needed because
    // requestBinding returns an untyped binding.
    operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", PinManager.class, getClass().getClassLoader());
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", PinManager.class, getClass().getClassLoader());
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", PinManager.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", PinManager.class, getClass().getClassLoader());
    activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prirerex.Android.utils.ActivityLifecycleService", PinManager.class, getClass().getClassLoader());
    databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", PinManager.class, getClass().getClassLoader());
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", PinManager.class, getClass().getClassLoader());
    collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", PinManager.class, getClass().getClassLoader());
    exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.prirerex.Android.utils.ExceptionUtils", PinManager.class, getClass().getClassLoader());
    pinUtils = (Binding<PinUtils>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinUtils", PinManager.class, getClass().getClassLoader());
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", PinManager.class, getClass().getClassLoader());
  }
  /**
   * Used internally retrieve dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into getBindings, and injectMembersBindings stays empty. PinManager
    // takes all its values through its constructor, so there are no injectable fields or methods.
    getBindings.add(operationFactory);
    getBindings.add(executor);
    getBindings.add(signalFactory);
    getBindings.add(networkUtils);
    getBindings.add(activityLifecycleService);
    getBindings.add(databaseUtils);
    getBindings.add(preferenceService);
    getBindings.add(collectionEvents);
    getBindings.add(exceptionUtils);
    getBindings.add(pinUtils);
    getBindings.add(threadUtils);
  }
  /**
   * Returns an instance with its injectable dependencies injected
   */
  @Override
  public PinManager get() {
    // The arguments follow the PinManager constructor's parameter order, from operationFactory to
    // threadUtils. Building the instance registers its network and activity handlers and starts
    // its background pin-state scan, so each get that reaches this line causes those side effects.
    PinManager result = new PinManager(operationFactory.get(), executor.get(), signalFactory.get(), networkUtils.get(), activityLifecycleService.get(), databaseUtils.get(), preferenceService.get(), collectionEvents.get(), exceptionUtils.get(), pinUtils.get(), threadUtils.get());

    return result;
  }

}
