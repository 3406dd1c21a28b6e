/*
 * Dagger singleton binding for StorageLocationFactory with no dependencies: get only calls the
 * no-argument constructor, so nothing needs linking first.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    super("com.prirerex.Android.utils.StorageLocationFactory", "members/com.prirerex.Android.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}
