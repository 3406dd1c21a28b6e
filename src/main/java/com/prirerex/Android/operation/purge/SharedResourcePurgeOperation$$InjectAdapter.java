/*
 * Injects the fields of a SharedResourcePurgeOperation using Dagger. attach requests two bindings:
 * FileUtils and the members binding of AbstractPurgeOperation. getDependencies lists both as
 * member-injection dependencies. injectMembers sets _fileUtils and then delegates so the inherited
 * fields are filled. attach must come before injectMembers, because both binding fields are null
 * until it has run.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcePurgeOperation$$InjectAdapter extends Binding<SharedResourcePurgeOperation>
    implements MembersInjector<SharedResourcePurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public SharedResourcePurgeOperation$$InjectAdapter() {
    // A null provide key means this binding only injects fields into existing instances and never
    // builds one.
    super(null, "members/com.prirerex.Android.operation.purge.SharedResourcePurgeOperation", false, SharedResourcePurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils", SharedResourcePurgeOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractPurgeOperation>)linker.requestBinding("members/com.prirerex.Android.operation.purge.AbstractPurgeOperation", SharedResourcePurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourcePurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    // Delegating fills any fields declared in AbstractPurgeOperation on the same object.
    supertype.injectMembers(object);
  }

}
