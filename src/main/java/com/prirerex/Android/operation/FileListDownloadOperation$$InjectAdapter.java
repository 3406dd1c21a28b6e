/*
 * Dagger binding that fills the injected fields of FileListDownloadOperation. attach looks up the
 * PurgeManager, FileUtils and Operation-members bindings through the linker, getDependencies
 * reports them, and injectMembers assigns the fields from them. attach must run before
 * injectMembers, since all three bindings start null.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FileListDownloadOperation$$InjectAdapter extends Binding<FileListDownloadOperation> implements MembersInjector<FileListDownloadOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileUtils> _fileUtils;
  private Binding<Operation> supertype;

  public FileListDownloadOperation$$InjectAdapter() {
    // The null provider key and "members/" key make this binding inject fields into an existing
    // instance rather than construct one.
    super(null, "members/com.prirerex.Android.operation.FileListDownloadOperation", false, FileListDownloadOperation.class);
  }

  @Override public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", FileListDownloadOperation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prirerex.Android.utils.FileUtils", FileListDownloadOperation.class, getClass().getClassLoader());
    // Superclass fields are injected by the Operation members binding, not here.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", FileListDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(FileListDownloadOperation object) {
    object._purgeManager = _purgeManager.get();
    object._fileUtils = _fileUtils.get();
    // Delegating to the supertype binding lets the Operation adapter fill the inherited fields on
    // the same object.
    supertype.injectMembers(object);
  }
}
