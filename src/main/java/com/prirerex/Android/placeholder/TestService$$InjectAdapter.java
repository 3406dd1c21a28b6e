package com.prirerex.Android.placeholder;

import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a collection of life cycle methods for managing the injection of one type.
 */
public final class TestService$$InjectAdapter extends Binding<TestService> implements MembersInjector<TestService>, Provider<TestService> {

  private Binding<PreferencesService> _preferencesService;

  public TestService$$InjectAdapter() {
    // The constructor of TestService already injects itself through the application graph, so
    // get() sets _preferencesService a second time. Passing false means get() builds a new
    // instance on every call.
    super("com.prirerex.Android.placeholder.TestService", "members/com.prirerex.Android.placeholder.TestService", false, TestService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", TestService.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declared as a members binding because it is injected into a field after construction.
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public TestService get() {
    TestService result = new TestService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TestService object) {
    object._preferencesService = _preferencesService.get();
  }

}
