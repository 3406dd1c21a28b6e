/*
 * Supplies NetworkExecutor instances to Dagger: the constructor registers the binding keys, and
 * get() builds a new executor, which takes no dependencies.
 */
package com.prirerex.Android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing {@link com.prirerex.Android.utils.concurrent.NetworkExecutor}.
 */
public final class NetworkExecutor$$InjectAdapter extends Binding<NetworkExecutor> implements Provider<NetworkExecutor> {
  public NetworkExecutor$$InjectAdapter() {
    // The two keys are the class name and its members-prefixed form.
    super("com.prirerex.Android.utils.concurrent.NetworkExecutor", "members/com.prirerex.Android.utils.concurrent.NetworkExecutor", true, NetworkExecutor.class);
  }

  @Override
  public NetworkExecutor get() {
    NetworkExecutor result = new NetworkExecutor();
    return result;
  }
}
