/*
 * Injects the fields of a CollectionPurgeOperation using Dagger. attach looks up two bindings:
 * FileUtils and the members binding of AbstractPurgeOperation. getDependencies reports both as
 * member-injection dependencies. injectMembers sets _fileUtils and then injects the inherited
 * members. attach must run before injectMembers, because both binding fields stay null until then.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionPurgeOperation$$InjectAdapter extends Binding<CollectionPurgeOperation>
    implements MembersInjector<CollectionPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public CollectionPurgeOperation$$InjectAdapter() {
    // The provide key is null and the members key starts with members/, so this binding fills
    // fields on an existing instance and never constructs one.
    super(null, "members/com.prirerex.Android.operation.purge.CollectionPurgeOperation", false, CollectionPurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils", CollectionPurgeOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractPurgeOperation>)linker.requestBinding("members/com.prirerex.Android.operation.purge.AbstractPurgeOperation", CollectionPurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionPurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    // Delegating to the superclass binding injects any fields that AbstractPurgeOperation declares
    // on the same object.
    supertype.injectMembers(object);
  }

}
