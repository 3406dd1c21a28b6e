package com.prirerex.Android.model;

import com.prirerex.Android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of dependencies and a {@code Provider} of instances
 * for the {@link com.prirerex.Android.model.DynamicBanner} class.
 */
public final class DynamicBanner$$InjectAdapter extends Binding<DynamicBanner> implements MembersInjector<DynamicBanner>, Provider<DynamicBanner> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<DynamicContent> supertype;

  public DynamicBanner$$InjectAdapter() {
    // Passing false means this is not a singleton, so every get() builds a new banner.
    super("com.prirerex.Android.model.DynamicBanner", "members/com.prirerex.Android.model.DynamicBanner", false, DynamicBanner.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", DynamicBanner.class, getClass().getClassLoader());
    // This is the members binding of DynamicContent, which injects the fields the banner inherits.
    supertype = (Binding<DynamicContent>) linker.requestBinding("members/com.prirerex.Android.model.DynamicContent", DynamicBanner.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DynamicBanner get() {
    // Uses the package-private no-argument constructor, so there is no descriptor. All fields come
    // from injectMembers.
    DynamicBanner result = new DynamicBanner();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DynamicBanner object) {
    // The banner's own field is set first, then the superclass fields.
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }

}
