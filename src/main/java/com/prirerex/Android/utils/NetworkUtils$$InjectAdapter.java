package com.prirerex.Android.utils;

import android.app.Application;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NetworkUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting members marked with {@code @Inject} annotation
 * <li>Evicts instance on shutdown of {@code ObjectGraph} if {@code @Singleton} annotation present
 * </ul>
 * @generated
 */
public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.NetworkUtils", "members/com.prirerex.Android.utils.NetworkUtils", true, NetworkUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", NetworkUtils.class, getClass().getClassLoader());
    app = (Binding<Application>)linker.requestBinding("android.app.Application", NetworkUtils.class, getClass().getClassLoader());
  }

  /**
   * Visits all bindings used to inject values
   * into @Inject annotated members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(app);
  }

  /**
   * Returns a fully-injected instance of {@code NetworkUtils}.
   */
  @Override
  public NetworkUtils get() {
    NetworkUtils result = new NetworkUtils(signalFactory.get(), app.get());
    return result;
  }

}
