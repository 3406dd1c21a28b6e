package com.prirerex.Android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<SignalingArrayList>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injection of the SignalingArrayList's constructor
 * </ul>
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {
  public SignalingArrayList$$InjectAdapter() {
    // Not a singleton: each get builds a new list, which still needs the static factory injected
    // first.
    super("com.prirerex.Android.signal.collection.SignalingArrayList<E>", "members/com.prirerex.Android.signal.collection.SignalingArrayList", false, com.prirerex.Android.signal.collection.SignalingArrayList.class);
  }

  @Override
  public SignalingArrayList get() {
    // No members to inject beyond the static factory.
    SignalingArrayList result = new SignalingArrayList();
    return result;
  }
}
