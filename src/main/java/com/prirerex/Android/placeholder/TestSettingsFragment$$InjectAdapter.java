package com.prirerex.Android.placeholder;

import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a collection of life cycle methods for managing the injection of one type.
 */
public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment> implements MembersInjector<TestSettingsFragment>, Provider<TestSettingsFragment> {

  private Binding<PreferencesService> _preferencesService;
  private Binding<MemoryManager> _memoryManager;

  public TestSettingsFragment$$InjectAdapter() {
    // Keys are fully qualified class names and must match the class. Passing false means each
    // get() returns a new fragment.
    super("com.prirerex.Android.placeholder.TestSettingsFragment", "members/com.prirerex.Android.placeholder.TestSettingsFragment", false, TestSettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get or injectMembers, or these binding fields are null when read.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", TestSettingsFragment.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.prirerex.Android.content.MemoryManager", TestSettingsFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members bindings because they are injected into fields after the no-argument
    // constructor runs.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public TestSettingsFragment get() {
    TestSettingsFragment result = new TestSettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TestSettingsFragment object) {
    object._preferencesService = _preferencesService.get();
    object._memoryManager = _memoryManager.get();
  }

}
