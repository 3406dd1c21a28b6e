/*
 * Lets Dagger build and fill a PreflightModel. attach looks up one binding per injected field,
 * getDependencies reports those bindings to the graph, and get or injectMembers copies each
 * binding's value into the model. attach must run before get or injectMembers, because until then
 * every binding field is null. The true passed to the superclass marks the model as a singleton
 * binding.
 */
package com.prirerex.Android.preflightview;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.utils.AmasParser;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Generated class for dagger to facilitate dependency injection.
 */

public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel> implements MembersInjector<PreflightModel>, Provider<PreflightModel> {
  /**
   * One binding per package-visible field of PreflightModel; each is filled only by attach.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AmasParser> _amasParser;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PreferencesService> _preferencesService;

  public PreflightModel$$InjectAdapter() {
    // The first key is used when something asks for a PreflightModel, and the members key is used
    // to inject one that already exists; the last argument names the class the binding is required
    // by.
    super("com.prirerex.Android.preflightview.PreflightModel", "members/com.prirerex.Android.preflightview.PreflightModel", true, PreflightModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup is keyed by the dependency's fully qualified class name and names PreflightModel
    // as the requester.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
    _amasParser = (Binding<AmasParser>) linker.requestBinding("com.prirerex.Android.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", PreflightModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_amasParser);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public PreflightModel get() {
    // The no-argument constructor runs first, then every field is set from its binding.
    PreflightModel result = new PreflightModel();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreflightModel object) {
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._amasParser = _amasParser.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._persistenceManager = _persistenceManager.get();
    object._preferencesService = _preferencesService.get();
  }

}
