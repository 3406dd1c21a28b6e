/*
 * Dagger members-injector for PreflightPublication that fills four instance fields: an entity
 * factory, a network executor, a settings service and an HTTP helper. attach must run before
 * injectMembers, which reads each linked binding's instance. getDependencies reports the four
 * bindings so the linker can resolve them.
 */
package com.prirerex.Android.model.preflight;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;

  public PreflightPublication$$InjectAdapter() {
    // The null provide key means this binding only injects existing objects and never creates
    // them. Unlike the MasterAccount adapter it implements no Provider, since publications are
    // built through their own argument constructor.
    super(null, "members/com.prirerex.Android.model.preflight.PreflightPublication", false, com.prirerex.Android.model.preflight.PreflightPublication.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", com.prirerex.Android.model.preflight.PreflightPublication.class, getClass().getClassLoader());
    _netExecutor = (Binding<NetworkExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.NetworkExecutor", com.prirerex.Android.model.preflight.PreflightPublication.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", com.prirerex.Android.model.preflight.PreflightPublication.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", com.prirerex.Android.model.preflight.PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public void injectMembers(PreflightPublication object) {
    // Each field gets whatever its binding yields, so the bindings' scoping decides whether
    // publications share these instances.
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
  }

}
