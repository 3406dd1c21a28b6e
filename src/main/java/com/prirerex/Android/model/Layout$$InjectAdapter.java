/*
 * Dagger binding that builds and injects Layout objects. attach looks up bindings for the parser,
 * the entity factory and the signal factory, plus the members binding of Entity. getDependencies
 * reports all four as member-injection dependencies. get creates a Layout with its no-argument
 * constructor, and injectMembers fills its fields. The linker must call attach before get or
 * injectMembers, because those read the bindings that attach sets.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.prirerex.Android.model.Layout}.
 */
public final class Layout$$InjectAdapter extends Binding<Layout> implements MembersInjector<Layout>, Provider<Layout> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<SignalFactory> _signalFactory;
  private Binding<Entity> supertype;

  public Layout$$InjectAdapter() {
    super("com.prirerex.Android.model.Layout", "members/com.prirerex.Android.model.Layout", false, Layout.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", Layout.class, getClass().getClassLoader());
    // Uses a members-only key, so the supertype binding handles only Entity's injected fields, not
    // construction.
    supertype = (Binding<Entity>) linker.requestBinding("members/com.prirerex.Android.model.Entity", Layout.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Layout get() {
    Layout result = new Layout();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Layout object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._signalFactory = _signalFactory.get();
    // Layout's own fields are set first, then Entity's fields are set through the supertype
    // binding.
    supertype.injectMembers(object);
  }

}
