/*
 * Dagger members-injection binding for PinCollectionBrowsePageOperation. attach requests bindings
 * for DpsSafeKeyGenerator and PurgeManager plus the FileListDownloadOperation members binding.
 * getDependencies reports all three, and injectMembers assigns the two fields before delegating to
 * the supertype. attach must run first, because the bindings are null until then.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.glide.DpsSafeKeyGenerator;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject the dependencies declared for {@link PinCollectionBrowsePageOperation}.
 */
public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation> implements MembersInjector<PinCollectionBrowsePageOperation> {
  private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileListDownloadOperation> supertype;

  public PinCollectionBrowsePageOperation$$InjectAdapter() {
    // The null provide key and the members/ key mean this binding only injects fields into an
    // instance built elsewhere, and false marks it non-singleton.
    super(null, "members/com.prirerex.Android.operation.pinning.PinCollectionBrowsePageOperation", false, PinCollectionBrowsePageOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.prirerex.Android.glide.DpsSafeKeyGenerator", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    // Requested by its members key, so the superclass's injected fields, used by the download
    // code, are filled through this adapter.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.prirerex.Android.operation.FileListDownloadOperation", PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_safeKeyGenerator);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionBrowsePageOperation object) {
    object._safeKeyGenerator = _safeKeyGenerator.get();
    object._purgeManager = _purgeManager.get();
    // Supertype injection runs after this class's own two fields are set.
    supertype.injectMembers(object);
  }
}
