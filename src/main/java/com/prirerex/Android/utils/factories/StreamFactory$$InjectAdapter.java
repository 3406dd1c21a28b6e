/*
 * Supplies StreamFactory to Dagger; the constructor registers its provide and members keys, and
 * get() returns a fresh factory built with no arguments.
 */
package com.prirerex.Android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing {@link com.prirerex.Android.utils.factories.StreamFactory}.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    super("com.prirerex.Android.utils.factories.StreamFactory", "members/com.prirerex.Android.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
