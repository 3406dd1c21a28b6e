/*
 * Supplies members-only injection for the abstract Operation. attach asks the linker for the
 * OperationManager and SignalFactory bindings, getDependencies reports them, and injectMembers
 * writes their values into an operation's fields. attach has to run before injectMembers, or the
 * bindings are still null.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members-only binding, as the class is abstract. The bindings of its subclasses reach it through
 * their supertype binding.
 */
public final class Operation$$InjectAdapter extends Binding<Operation> implements MembersInjector<Operation> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;

  public Operation$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.Operation", false, Operation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.prirerex.Android.operation.OperationManager", Operation.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", Operation.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set, not the get set, because they fill fields rather than
    // constructor arguments.
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
  }
}
