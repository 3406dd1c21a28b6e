/*
 * Injects the fields of a DynamicContentPurgeOperation using Dagger. attach looks up two bindings:
 * FileUtils and the members binding of AbstractPurgeOperation. getDependencies reports both as
 * member-injection dependencies. injectMembers assigns _fileUtils and then injects the inherited
 * members. attach has to be called before injectMembers, since both binding fields are null until
 * it runs.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentPurgeOperation$$InjectAdapter extends Binding<DynamicContentPurgeOperation>
    implements MembersInjector<DynamicContentPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public DynamicContentPurgeOperation$$InjectAdapter() {
    // With a null provide key this binding cannot create instances; it only fills fields on
    // objects that already exist.
    super(null, "members/com.prirerex.Android.operation.purge.DynamicContentPurgeOperation", false, DynamicContentPurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils", DynamicContentPurgeOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractPurgeOperation>)linker.requestBinding("members/com.prirerex.Android.operation.purge.AbstractPurgeOperation", DynamicContentPurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DynamicContentPurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    // Passes the same object on so that fields declared in AbstractPurgeOperation are injected
    // too.
    supertype.injectMembers(object);
  }

}
