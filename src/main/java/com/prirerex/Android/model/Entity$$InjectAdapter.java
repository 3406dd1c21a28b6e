/*
 * Dagger binding that builds and injects Entity instances by field injection. attach asks the
 * linker for bindings of four dependencies, and getDependencies reports them. get then creates an
 * Entity with its no-argument constructor and passes it to injectMembers, which fills the four
 * package-private fields from those bindings. attach must run before get or injectMembers, since
 * the binding fields stay null until then.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Entity$$InjectAdapter extends Binding<Entity> implements MembersInjector<Entity>, Provider<Entity> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;
  private Binding<EntityFactory> _entityFactory;

  public Entity$$InjectAdapter() {
    // Passing false marks the binding as not a singleton, so each get() returns a new Entity.
    super("com.prirerex.Android.model.Entity<T>", "members/com.prirerex.Android.model.Entity", false, Entity.class);
  }

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", Entity.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", Entity.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", Entity.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", Entity.class, getClass().getClassLoader());
  }

  /**
   * getBindings stays empty because Entity's constructor takes no arguments; every dependency is a
   * field injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_entityFactory);
  }

  @Override public Entity get() {
    Entity result = new Entity();
    // The no-argument constructor has already marked the entity as persisted before these fields
    // are set.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(Entity object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._operationFactory = _operationFactory.get();
    object._entityFactory = _entityFactory.get();
  }
}
