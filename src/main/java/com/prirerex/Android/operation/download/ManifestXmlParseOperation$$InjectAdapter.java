/*
 * Dagger adapter that fills the PurgeManager field of a ManifestXmlParseOperation after the object
 * has been constructed by hand. attach must run first, because it resolves both bindings from the
 * Linker. getDependencies then reports them, and injectMembers sets the class's own field before
 * delegating to the Operation members binding so that inherited injected fields are filled as
 * well.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation> implements MembersInjector<ManifestXmlParseOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public ManifestXmlParseOperation$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.download.ManifestXmlParseOperation", false, ManifestXmlParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    // The binding is only resolved here; its value is read later, in injectMembers, for each
    // object injected.
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", ManifestXmlParseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlParseOperation object) {
    object._purgeManager = _purgeManager.get();
    supertype.injectMembers(object);
  }
}
