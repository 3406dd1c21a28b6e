package com.prirerex.Android.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<SignalFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injection of the SignalFactory's constructor
 * </ul>
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {
  public SignalFactory$$InjectAdapter() {
    // The true flag makes this a singleton binding, matching @Singleton, so every injection point
    // shares one factory.
    super("com.prirerex.Android.signal.SignalFactory", "members/com.prirerex.Android.signal.SignalFactory", true, com.prirerex.Android.signal.SignalFactory.class);
  }

  @Override
  public SignalFactory get() {
    // The constructor takes nothing, so there is nothing to inject.
    SignalFactory result = new SignalFactory();
    return result;
  }
}
