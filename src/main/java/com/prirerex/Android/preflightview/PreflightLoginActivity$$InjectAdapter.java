/*
 * Supplies Dagger with a binding for PreflightLoginActivity. attach resolves four bindings by key,
 * for PreferencesService, ExternalIntentHandler, PreflightModel and PinManager, plus the
 * DpsActivity members binding. getDependencies lists all five as members-injection dependencies.
 * get and injectMembers copy each binding's value into the matching activity field and then run
 * superclass injection. attach must come before get or injectMembers, since both dereference the
 * bindings it stores.
 */
package com.prirerex.Android.preflightview;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightLoginActivity$$InjectAdapter extends Binding<PreflightLoginActivity> implements MembersInjector<PreflightLoginActivity>, Provider<PreflightLoginActivity> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<PinManager> _pinManager;
  private Binding<PreferencesService> _preferenceService;
  private Binding<PreflightModel> _preflightModel;
  private Binding<DpsActivity> supertype;

  public PreflightLoginActivity$$InjectAdapter() {
    // The provider key comes first and the members-injection key second. false marks the binding
    // as not a singleton.
    super("com.prirerex.Android.preflightview.PreflightLoginActivity", "members/com.prirerex.Android.preflightview.PreflightLoginActivity", false, PreflightLoginActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and PreflightLoginActivity.class is passed as the
    // type requiring the binding.
    _preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", PreflightLoginActivity.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prirerex.Android.utils.ExternalIntentHandler", PreflightLoginActivity.class, getClass().getClassLoader());
    _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.prirerex.Android.preflightview.PreflightModel", PreflightLoginActivity.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", PreflightLoginActivity.class, getClass().getClassLoader());
    // The "members/" key requests DpsActivity's members injector, so superclass fields are filled
    // as well.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity", PreflightLoginActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings is left empty because get uses the no-arg constructor and needs no constructor
    // arguments.
    injectMembersBindings.add(_preferenceService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_preflightModel);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PreflightLoginActivity get() {
    PreflightLoginActivity result = new PreflightLoginActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreflightLoginActivity object) {
    // The activity's fields are package-private, and this adapter is in the same package, so it
    // assigns them directly.
    object._preferenceService = _preferenceService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._preflightModel = _preflightModel.get();
    object._pinManager = _pinManager.get();
    // Superclass injection runs after all four subclass fields are set.
    supertype.injectMembers(object);
  }
}
