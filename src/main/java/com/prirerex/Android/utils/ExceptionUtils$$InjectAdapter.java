/*
 * Dagger provider binding that builds ExceptionUtils through its constructor. attach looks up the
 * NetworkUtils and FileUtils bindings, getDependencies reports them as constructor dependencies,
 * and get creates an instance from their current values. attach must run before get, because both
 * fields are null until then.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ExceptionUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including: Injecting the ExceptionUtils class 
 * and inject it into requiring objects.
 */
public final class ExceptionUtils$$InjectAdapter
    extends Binding<ExceptionUtils>
    implements Provider<ExceptionUtils> {
  private Binding<NetworkUtils> networkUtils;
  private Binding<FileUtils> fileUtils;

  public ExceptionUtils$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on
    // ExceptionUtils.
    super("com.prirerex.Android.utils.ExceptionUtils",
      "members/com.prirerex.Android.utils.ExceptionUtils",
      true,
      com.prirerex.Android.utils.ExceptionUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
      "com.prirerex.Android.utils.NetworkUtils",
      com.prirerex.Android.utils.ExceptionUtils.class,
      getClass().getClassLoader());
    fileUtils = (Binding<FileUtils>) linker.requestBinding(
      "com.prirerex.Android.utils.FileUtils",
      com.prirerex.Android.utils.ExceptionUtils.class,
      getClass().getClassLoader());
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Both go into getBindings, not injectMembersBindings, because they are constructor arguments
    // rather than injected fields.
    getBindings.add(networkUtils);
    getBindings.add(fileUtils);
  }

  @Override
  public com.prirerex.Android.utils.ExceptionUtils get() {
    com.prirerex.Android.utils.ExceptionUtils result = new com.prirerex.Android.utils.ExceptionUtils(
      networkUtils.get(),
      fileUtils.get()
    );
    return result;
  }
}
