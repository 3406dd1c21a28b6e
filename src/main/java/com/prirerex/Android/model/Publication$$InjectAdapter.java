package com.prirerex.Android.model;

import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A facility that can create and inject instances of {@code com.prirerex.Android.model.Publication}.
 */
public final class Publication$$InjectAdapter extends Binding<Publication> implements MembersInjector<Publication>, Provider<Publication> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<Entity> supertype;

  public Publication$$InjectAdapter() {
    super("com.prirerex.Android.model.Publication", "members/com.prirerex.Android.model.Publication", false, Publication.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is called only once and
   * before all other methods.
   */
  @Override public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", Publication.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", Publication.class, getClass().getClassLoader());
    // Entity's own members are injected through this binding after Publication's fields.
    supertype = (Binding<Entity>) linker.requestBinding("members/com.prirerex.Android.model.Entity", Publication.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Uses the package-private no-arg constructor, so the result has no descriptor and no top-level
   * content yet.
   */
  @Override public Publication get() {
    Publication result = new Publication();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(Publication object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    // Subclass fields are set first, then the supertype's.
    supertype.injectMembers(object);
  }

}
