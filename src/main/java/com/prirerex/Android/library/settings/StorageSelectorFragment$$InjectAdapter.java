/*
 * Registers StorageSelectorFragment with a Dagger 1 object graph and fills its four @Inject
 * fields. The linker first calls attach to look up one binding per field by class-name key.
 * getDependencies then reports those bindings so the graph can check and link them. Only after
 * that can get or injectMembers run, because both read the bindings that attach stored.
 */
package com.prirerex.Android.library.settings;

import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.StorageUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects [com.prirerex.Android.library.settings.StorageSelectorFragment]'s
 * fields.
 *
 * @see com.prirerex.Android.library.settings.StorageSelectorFragment
 */
public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment>
  implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment>
{
  /**
   * Bindings for the fragment's injected fields; they stay null until attach runs.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<PreferencesService> _preferencesService;

  public StorageSelectorFragment$$InjectAdapter()
  {
    // The third argument is Dagger's singleton flag, and it is false here, so every get() builds a
    // new fragment.
    super("com.prirerex.Android.library.settings.StorageSelectorFragment",
      "members/com.prirerex.Android.library.settings.StorageSelectorFragment", false,
      StorageSelectorFragment.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void attach(final Linker linker)
  {
    // Each key is the dependency's fully qualified class name. The fragment class is passed as the
    // type that needs it, so link errors can name it.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor",
      StorageSelectorFragment.class, getClass().getClassLoader());

    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.prirerex.Android.utils.StorageUtils",
      StorageSelectorFragment.class, getClass().getClassLoader());

    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils",
      StorageSelectorFragment.class, getClass().getClassLoader());

    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.prirerex.Android.utils.PreferencesService",
      StorageSelectorFragment.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * @param injectMembersBindings Set to aggregate injected members bindings.
   */
  @Override public void getDependencies(final Set<Binding<?>> getBindings,
    final Set<Binding<?>> injectMembersBindings)
  {
    // Every dependency is a field, so all four go into the members set and getBindings is left
    // empty.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Creates new instance of StorageSelectorFragment
   * and injects its members.
   */
  @Override public StorageSelectorFragment get()
  {
    // new StorageSelectorFragment() also injects itself in its own constructor, so these fields
    // end up assigned twice.
    final StorageSelectorFragment result = new StorageSelectorFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(final StorageSelectorFragment object)
  {
    // Calling this before attach throws a NullPointerException, because the bindings are still
    // null.
    object._executor = _executor.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._preferencesService = _preferencesService.get();
  }

}
