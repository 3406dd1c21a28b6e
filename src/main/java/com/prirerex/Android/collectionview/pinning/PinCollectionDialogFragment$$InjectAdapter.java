/*
 * Connects the pin dialog fragment to the dependency graph. attach resolves bindings for the pin
 * manager, background executor and database helper, and getDependencies reports them as
 * members-injection dependencies. injectMembers assigns a fresh value from each binding into the
 * fragment's fields, and get creates the fragment through its no-argument constructor and injects
 * it. The bindings are null until attach has run.
 */
package com.prirerex.Android.collectionview.pinning;

import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PinCollectionDialogFragment}'s members.
 * Injected dependencies are updated on each call to {@link #injectMembers(PinCollectionDialogFragment)}.
 */
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment>
                              implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
  private Binding<PinManager> _pinManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DatabaseUtils> _databaseUtils;

  public PinCollectionDialogFragment$$InjectAdapter() {
    // The provide key is the class name, the members key adds the "members/" prefix, and false
    // marks the binding as not a singleton.
    super("com.prirerex.Android.collectionview.pinning.PinCollectionDialogFragment", "members/com.prirerex.Android.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each lookup is keyed by the type's full name and records the fragment class as the
    // requester.
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PinCollectionDialogFragment get() {
    // The fragment's constructor also injects itself from the application graph, so its fields are
    // set there and then set again by injectMembers.
    PinCollectionDialogFragment result = new PinCollectionDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PinCollectionDialogFragment object) {
    object._pinManager = _pinManager.get();
    object._executor = _executor.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
