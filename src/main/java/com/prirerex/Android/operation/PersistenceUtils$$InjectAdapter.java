/*
 * Dagger binding for PersistenceUtils, registered under both a class key and a members key with
 * the singleton flag set; get() builds the instance with the no-argument constructor.
 */
package com.prirerex.Android.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils>
        implements Provider<PersistenceUtils> {
  public PersistenceUtils$$InjectAdapter() {
    super("com.prirerex.Android.operation.PersistenceUtils", "members/com.prirerex.Android.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  @Override
  public PersistenceUtils get() {
    PersistenceUtils result = new PersistenceUtils();
    return result;
  }
}
