/*
 * Dagger members injector for CollectionRefreshOperation. It resolves one binding for the
 * collection dependency helper and one for the members of EntityRefreshOperation. It fills the
 * helper field, then passes the same object to the supertype binding so the inherited fields are
 * injected too. attach must run before injectMembers, since both bindings start null.
 */
package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation>
        implements MembersInjector<CollectionRefreshOperation>
{
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter()
  {
    // The provide key is null, so this binding only injects members into an object that already
    // exists and never constructs one.
    super(null, "members/com.prirerex.Android.operation.refresh.CollectionRefreshOperation", false,
            CollectionRefreshOperation.class);
  }

  @Override public void attach(Linker linker)
  {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.prirerex.Android.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class,
            getClass().getClassLoader()
    );
    supertype =
            (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.prirerex.Android.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class,
                    getClass().getClassLoader(), false, true
            );
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(CollectionRefreshOperation object)
  {
    object._helper = _helper.get();
    // This class's own field is set first, then the superclass chain fills the fields it declares.
    supertype.injectMembers(object);
  }
}
