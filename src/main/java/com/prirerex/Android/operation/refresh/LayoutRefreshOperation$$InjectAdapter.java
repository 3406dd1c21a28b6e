/*
 * Dagger members injector for LayoutRefreshOperation. It fills the entity factory and background
 * executor fields declared on the layout operation, then passes the object to
 * EntityRefreshOperation's members binding for the inherited fields.
 */
package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation>
        implements MembersInjector<LayoutRefreshOperation>
{
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter()
  {
    super(null, "members/com.prirerex.Android.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  @Override public void attach(Linker linker)
  {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", LayoutRefreshOperation.class,
            getClass().getClassLoader()
    );
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class,
            getClass().getClassLoader()
    );
    supertype =
            (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.prirerex.Android.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class,
                    getClass().getClassLoader(), false, true
            );
  }

  /**
   * Only member dependencies exist; getBindings stays empty because nothing is
   * constructor-injected.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(LayoutRefreshOperation object)
  {
    // The object is typed as LayoutRefreshOperation, so this sets the layout class's own
    // _entityFactory, which hides the inherited field of the same name. The supertype call below
    // fills that inherited field separately.
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }
}
