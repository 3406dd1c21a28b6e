/*
 * Creates ProofingService instances and fills their executor and device-utilities fields from the
 * object graph. The linker calls attach first so both bindings are resolved by key; get and
 * injectMembers then read from those bindings, so calling either before attach would dereference
 * null bindings. Both are reported as members-injection dependencies because the service is built
 * with its no-argument constructor and receives them afterwards.
 */
package com.prirerex.Android.proofing;

import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's dependencies.
 */
public final class ProofingService$$InjectAdapter extends Binding<ProofingService> implements MembersInjector<ProofingService>, Provider<ProofingService> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<DeviceUtils> _deviceUtils;

  public ProofingService$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get builds a new service.
    super("com.prirerex.Android.proofing.ProofingService", "members/com.prirerex.Android.proofing.ProofingService", false, ProofingService.class);
  }
  
  /**
   * Requests the bindings for the injected fields.
   */
  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", ProofingService.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", ProofingService.class, getClass().getClassLoader());
  }

  /**
   * Reports the bindings needed to inject the fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
  }

  /**
   * Returns a fully-injected instance.
   */
  @Override
  public ProofingService get() {
    ProofingService result = new ProofingService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ProofingService object) {
    // Each field takes whatever instance its binding supplies at the moment of the call.
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
  }

}
