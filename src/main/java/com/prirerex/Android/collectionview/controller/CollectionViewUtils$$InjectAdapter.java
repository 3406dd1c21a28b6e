package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binds CollectionViewUtils: it builds an instance with the no-arg constructor, then fills the
 * four instance fields. The static _articleViewUtils is not set here.
 */
public final class CollectionViewUtils$$InjectAdapter extends Binding<CollectionViewUtils> implements Provider<CollectionViewUtils>, MembersInjector<CollectionViewUtils> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<SettingsService> _settingsService;
  private Binding<OperationFactory> _operationFactory;
  private Binding<HttpUtils> _httpUtils;

  public CollectionViewUtils$$InjectAdapter() {
    // Passing true marks the binding as a singleton, matching @Singleton, so one instance is
    // shared.
    super("com.prirerex.Android.collectionview.controller.CollectionViewUtils", "members/com.prirerex.Android.collectionview.controller.CollectionViewUtils", true, CollectionViewUtils.class);
  }

  /**
   * Links Injectable bindings with their dependencies.
   * @param linker the binding context to retrieve dependencies from.
   */
  @Override
  public void attach(Linker linker) {
    // Each binding is looked up by the fully qualified class name. A renamed class with an
    // unchanged string here fails to link.
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", CollectionViewUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService", CollectionViewUtils.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.prirerex.Android.operation.OperationFactory", CollectionViewUtils.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.prirerex.Android.utils.HttpUtils", CollectionViewUtils.class, getClass().getClassLoader());
  }

  /**
   * Adds dependencies to {@code getBindings} or {@code injectMembersBindings} that must be injected.
   * @param getBindings set of bindings for types that are retrieved from an {@link ObjectGraph}.
   * @param injectMembersBindings set of bindings for types that should have their members injected.
   */
  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings, 
      Set<Binding<?>> injectMembersBindings) {
    // All four are field-injected and none are constructor arguments, so they go to
    // injectMembersBindings and getBindings stays empty.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_httpUtils);
  }

  /**
   * Creates a new instance of the injectable class, inject its members, and return it.
   * @return the new instance.
   */
  @Override
  public CollectionViewUtils get() {
    // Fields are assigned only after construction, so the constructor must not use them.
    CollectionViewUtils result = new CollectionViewUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of {@code object} using {@code this} to resolve dependencies.
   * @param object instance to inject dependencies into.
   */
  @Override
  public void injectMembers(CollectionViewUtils object) {
    object._entityFactory = _entityFactory.get();
    object._settingsService = _settingsService.get();
    object._operationFactory = _operationFactory.get();
    object._httpUtils = _httpUtils.get();
  }

}
