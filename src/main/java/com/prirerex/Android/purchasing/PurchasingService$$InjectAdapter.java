/*
 * Dagger binding that builds PurchasingService. attach looks up a binding for each of the three
 * dependencies, getDependencies reports which one feeds the constructor and which feed fields, and
 * get builds the service with the context before filling the two injected fields. The linker has
 * to call attach before get or injectMembers, because the binding fields stay null until then.
 */
package com.prirerex.Android.purchasing;

import android.content.Context;

import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for {@link PurchasingService}.
 */
public final class PurchasingService$$InjectAdapter extends Binding<PurchasingService> implements MembersInjector<PurchasingService>, Provider<PurchasingService>
{
  private Binding<Context> _context;
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;

  public PurchasingService$$InjectAdapter()
  {
     // The true argument marks the binding as a singleton, matching @Singleton on the service.
     // PurchasingService.class is recorded as the class that requires it.
     super("com.prirerex.Android.purchasing.PurchasingService", "members/com.prirerex.Android.purchasing.PurchasingService", true, PurchasingService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
     // Each key is the dependency's full class name, and PurchasingService is named as the class
     // asking for it.
     _context = (Binding<Context>) linker.requestBinding("android.content.Context", PurchasingService.class, getClass().getClassLoader());
     _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", PurchasingService.class, getClass().getClassLoader());
     _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", PurchasingService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
     // The context feeds the constructor; the rest are fields.
     getBindings.add(_context);
     injectMembersBindings.add(_operationFactory);
     injectMembersBindings.add(_executor);
  }

  @Override
  public PurchasingService get()
  {
     // The constructor runs before injectMembers, so _operationFactory and _executor are still
     // null inside the constructor.
     PurchasingService result = new PurchasingService(_context.get());
     injectMembers(result);
     return result;
  }

  @Override
  public void injectMembers(PurchasingService object)
  {
     object._operationFactory = _operationFactory.get();
     object._executor = _executor.get();
  }
}
