package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationBucket}.
 */
public final class SharedResourcesDownloadOperationBucket$$InjectAdapter
    extends Binding<SharedResourcesDownloadOperationBucket>
    implements MembersInjector<SharedResourcesDownloadOperationBucket> {

  /**
   * Resolved in attach and read in injectMembers to fill the bucket's package-private field of the
   * same name.
   */
  private Binding<OperationFactory> _operationFactory;

  private Binding<OperationBucket> supertype;

  /** Creates a binding for {@code members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationBucket}. */
  public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationBucket", false, SharedResourcesDownloadOperationBucket.class);
  }

  /** Used internally to link bindings/providers together at run time according to their dependencies. */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Looked up by the fully qualified class name, so renaming or moving OperationFactory changes
    // this key.
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
    // Requests the members binding of OperationBucket so fields injected in the superclass are
    // filled too.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.prirerex.Android.operation.OperationBucket", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally obtain dependencies for an injected class. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Each binding requested in attach is reported here so the linker resolves it before
    // injection.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  /** Used internally to inject dependencies for an instance of {@link SharedResourcesDownloadOperationBucket}. */
  @Override
  public void injectMembers(SharedResourcesDownloadOperationBucket object) {
    // Direct assignment works only because the field is package-private and this adapter shares
    // its package.
    object._operationFactory = _operationFactory.get();
    // The subclass field is set first, then the superclass members.
    supertype.injectMembers(object);
  }

}
