/*
 * Supplies Dagger with a binding for PreflightDrawerActivity. attach looks up the bindings the
 * activity needs by key, getDependencies reports them to the graph, and get or injectMembers fill
 * the PreferencesService field and then pass the object to the DpsActivity members binding. attach
 * must run before get or injectMembers, because both read the bindings it stores.
 */
package com.prirerex.Android.preflightview;

import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightDrawerActivity$$InjectAdapter extends Binding<PreflightDrawerActivity> implements MembersInjector<PreflightDrawerActivity>, Provider<PreflightDrawerActivity> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<DpsActivity> supertype;

  public PreflightDrawerActivity$$InjectAdapter() {
    // The first key is the provider key and the second is the members-injection key. false marks
    // the binding as not a singleton.
    super("com.prirerex.Android.preflightview.PreflightDrawerActivity", "members/com.prirerex.Android.preflightview.PreflightDrawerActivity", false, PreflightDrawerActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", PreflightDrawerActivity.class, getClass().getClassLoader());
    // The "members/" key asks for DpsActivity's members injector, so fields declared on the
    // superclass get injected too.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity", PreflightDrawerActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go in the members-injection set because only injectMembers uses them.
    // getBindings stays empty, since get builds the activity with its no-arg constructor.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PreflightDrawerActivity get() {
    PreflightDrawerActivity result = new PreflightDrawerActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreflightDrawerActivity object) {
    object._preferencesService = _preferencesService.get();
    // Superclass injection runs after this class's own field has been set.
    supertype.injectMembers(object);
  }
}
