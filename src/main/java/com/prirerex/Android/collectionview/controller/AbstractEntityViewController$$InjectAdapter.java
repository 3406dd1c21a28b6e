/*
 * Dagger members-injection binding for AbstractEntityViewController. attach asks the linker for
 * bindings to three dependencies, keyed by their fully qualified type names. getDependencies
 * reports them as members-injection dependencies. injectMembers copies each binding's instance
 * into the controller's package-visible fields. attach must run before injectMembers, because the
 * binding fields stay null until then.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class that will inject the fields in an AbstractEntityViewController
 */
public final class AbstractEntityViewController$$InjectAdapter extends Binding<AbstractEntityViewController> implements MembersInjector<AbstractEntityViewController> {
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<PreferencesService> _preferencesService;

  public AbstractEntityViewController$$InjectAdapter() {
    // The provide key is null, so this binding only injects members into existing instances and
    // never constructs one. That fits an abstract class, and the last argument names the
    // requesting class.
    super(null, "members/com.prirerex.Android.collectionview.controller.AbstractEntityViewController", false, AbstractEntityViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", AbstractEntityViewController.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", AbstractEntityViewController.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", AbstractEntityViewController.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public void injectMembers(AbstractEntityViewController object) {
    // Each field is written directly, so the target fields must be non-private and in this
    // package.
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
