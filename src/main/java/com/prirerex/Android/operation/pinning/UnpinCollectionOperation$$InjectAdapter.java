/*
 * Fills the purge manager and pin utility fields of an UnpinCollectionOperation from bindings the
 * linker resolves. It then passes the same object to the Operation binding so inherited injected
 * fields are filled as well. attach must run before injectMembers, because the three binding
 * fields stay null until it does.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.collectionview.pinning.PinUtils;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<UnpinCollectionOperation>} implementation which satisfies Dagger's
 * compile-time dependency resolution requirements, injecting instances
 * of {@code UnpinCollectionOperation}. Note that this class uses
 * a little-used feature of Dagger, in which a Binding is also a MembersInjector.
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<PinUtils> _pinUtils;
  private Binding<Operation> supertype;

  public UnpinCollectionOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members into an object that already
    // exists and never constructs one. Instances come from the constructor that takes a
    // FilteredCollection.
    super(null, "members/com.prirerex.Android.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());
    // The members key means only the fields declared on Operation are injected by this binding,
    // and the false flag lets it resolve even if Operation declares no injected fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UnpinCollectionOperation object) {
    // The fields declared here are set first, and then the superclass binding fills the fields
    // declared on Operation.
    object._purgeManager = _purgeManager.get();
    object._pinUtils = _pinUtils.get();
    supertype.injectMembers(object);
  }

}
