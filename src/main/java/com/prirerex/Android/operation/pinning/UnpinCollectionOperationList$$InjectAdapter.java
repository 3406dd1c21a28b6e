/*
 * Fills the pin manager and collection events fields of an UnpinCollectionOperationList from
 * linker-resolved bindings, then hands the object to the OperationList binding for inherited
 * injected fields. attach has to run before injectMembers, since the bindings are null until then.
 * getDependencies reports all three as members-injection dependencies, so the linker resolves them
 * together.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<UnpinCollectionOperationList>} implementation which satisfies Dagger's
 * compile-time dependency resolution requirements, injecting instances
 * of {@code UnpinCollectionOperationList}. Note that this class uses
 * a little-used feature of Dagger, in which a Binding is also a MembersInjector.
 */
public final class UnpinCollectionOperationList$$InjectAdapter extends Binding<UnpinCollectionOperationList> implements MembersInjector<UnpinCollectionOperationList> {
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PinManager> _pinManager;
  private Binding<OperationList> supertype;

  public UnpinCollectionOperationList$$InjectAdapter() {
    // With a null provide key this binding never creates instances. It only injects into lists
    // built through the constructor, which takes a collection and a user-initiated flag.
    super(null, "members/com.prirerex.Android.operation.pinning.UnpinCollectionOperationList", false, UnpinCollectionOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", UnpinCollectionOperationList.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", UnpinCollectionOperationList.class, getClass().getClassLoader());
    // The members key injects only OperationList's own fields, and the false flag lets this
    // resolve even if OperationList declares none.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.prirerex.Android.operation.OperationList", UnpinCollectionOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UnpinCollectionOperationList object) {
    // Both fields must be set before getItems runs, because it calls the pin manager and may
    // report user cancellations through the events object.
    object._collectionEvents = _collectionEvents.get();
    object._pinManager = _pinManager.get();
    supertype.injectMembers(object);
  }

}
