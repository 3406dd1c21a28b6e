/*
 * Supplies Dagger with ready CollectionElement instances and fills the three @Inject instance
 * fields of existing ones. attach() must run first: it asks the Linker for the SignalFactory,
 * BackgroundExecutor and EntityFactory bindings by their class-name keys. getDependencies()
 * reports those three as members-injection dependencies. get() and injectMembers() then read them,
 * and would throw NullPointerException if attach() had not run.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionElement$$InjectAdapter extends Binding<CollectionElement> implements MembersInjector<CollectionElement>, Provider<CollectionElement> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;

  public CollectionElement$$InjectAdapter() {
    // Passes the provider key, then the "members/" key, then false so each get() builds a new
    // instance rather than a shared singleton.
    super("com.prirerex.Android.model.joins.CollectionElement", "members/com.prirerex.Android.model.joins.CollectionElement", false, CollectionElement.class);
  }
  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", CollectionElement.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", CollectionElement.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", CollectionElement.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
  }
  @Override
  public CollectionElement get() {
    // The package-private no-arg constructor marks the element as already persisted, so persist()
    // writes nothing until a setter clears that flag.
    CollectionElement result = new CollectionElement();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(CollectionElement object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
  }
}
