/*
 * Dagger binding that supplies Entitlement objects through the package-private no-argument
 * constructor. It is not a singleton, so each get returns a new instance, and it injects no
 * members.
 */
package com.prirerex.Android.entitlement;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger adapter for {@link Entitlement}.
 */
public final class Entitlement$$InjectAdapter extends Binding<Entitlement> implements Provider<Entitlement>
{
  public Entitlement$$InjectAdapter()
  {
     super("com.prirerex.Android.entitlement.Entitlement", "members/com.prirerex.Android.entitlement.Entitlement", false, Entitlement.class);
  }

  @Override
  public Entitlement get()
  {
     Entitlement result = new Entitlement();
     return result;
  }
}
