package com.prirerex.Android.model.joins;

import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.prirerex.Android.model.joins.UnversionedReference}
 */
public final class UnversionedReference$$InjectAdapter extends Binding<UnversionedReference>
  implements MembersInjector<UnversionedReference>, Provider<UnversionedReference> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;

  public UnversionedReference$$InjectAdapter() {
    // The third argument is false, so every get returns a new instance.
    super("com.prirerex.Android.model.joins.UnversionedReference<T>", "members/com.prirerex.Android.model.joins.UnversionedReference", false, UnversionedReference.class);
  }

  /**
   * Used internally by the linker to retrieve references to other bindings.
   * 
   * @param linker The linker which provides the bindings.
   */
  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", UnversionedReference.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", UnversionedReference.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.prirerex.Android.operation.OperationFactory", UnversionedReference.class, getClass().getClassLoader());
  }

  /**
   * Used internally by the linker to inform this binding of its linked bindings.
   * 
   * @param getBindings A set, to which this binding's dependencies are added.
   * @param injectMembersBindings A set, to which this binding's members dependencies are added.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are member dependencies only, because instances are built through the no-arg
    // constructor and not an injected one.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_operationFactory);
  }

  /**
   * Returns the fully injected instance.
   * 
   * @return The instance with all dependencies set.
   */
  @Override
  public UnversionedReference get() {
    // The no-arg constructor marks the result as persisted and leaves both versions unloaded.
    // postConstruct is not called here.
    UnversionedReference result = new UnversionedReference();
    injectMembers(result);
    return result;
  }

  /**
   * Injects {@code object}'s members.
   * 
   * @param object the object with members to be injected.
   */
  @Override
  public void injectMembers(UnversionedReference object) {
    // This assigns the fields directly, so they must stay non-private and in this package.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._operationFactory = _operationFactory.get();
  }
}
