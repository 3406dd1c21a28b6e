package com.prirerex.Android.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<VersionedEntityMimeTypes>} implementation which satisfies
 * Dagger's infrastructure requirements.
 *
 *
 * A binding of this type performs constructor injection for
 * {@link VersionedEntityMimeTypes} using a public, default constructor.
 *
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {

  public VersionedEntityMimeTypes$$InjectAdapter() {
    // true marks the binding as a singleton, matching the @Singleton annotation, so the graph
    // keeps a single instance.
    super("com.prirerex.Android.operation.VersionedEntityMimeTypes", "members/com.prirerex.Android.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  /**
   * Returns a fully-injected instance of {@link VersionedEntityMimeTypes}.
   *
   * @return a {@link VersionedEntityMimeTypes} instance.
   */
  @Override
  public VersionedEntityMimeTypes get() {
    // The class has no injected members, so the constructor alone gives a complete instance.
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }

}
