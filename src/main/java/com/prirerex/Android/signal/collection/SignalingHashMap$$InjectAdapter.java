package com.prirerex.Android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<SignalingHashMap>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injection of the SignalingHashMap's constructor
 * </ul>
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {
  public SignalingHashMap$$InjectAdapter() {
    // Not a singleton: each get builds a new map, which needs the static factory injected first.
    super("com.prirerex.Android.signal.collection.SignalingHashMap<K, V>", "members/com.prirerex.Android.signal.collection.SignalingHashMap", false, com.prirerex.Android.signal.collection.SignalingHashMap.class);
  }

  @Override
  public SignalingHashMap get() {
    // No members to inject beyond the static factory.
    SignalingHashMap result = new SignalingHashMap();
    return result;
  }
}
