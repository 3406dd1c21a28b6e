/*
 * Builds EntityFactory instances for a Dagger 1 object graph and fills their four injected fields.
 * attach looks up a binding for each dependency through the Linker, and getDependencies reports
 * those bindings to the graph. get then calls the no-argument constructor and passes the new
 * object to injectMembers. attach must run before get or injectMembers, because the binding fields
 * stay null until it does.
 */
package com.prirerex.Android.model.factory;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link EntityFactory}'s members.
 */
public final class EntityFactory$$InjectAdapter extends Binding<EntityFactory>
    implements
        MembersInjector<EntityFactory>,
        Provider<EntityFactory> {
  private Binding<ObjectGraph> _applicationGraph;
  private Binding<HttpUtils> _httpUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<SettingsService> _settingsService;

  public EntityFactory$$InjectAdapter() {
    // The provision key is the plain class name and the members key adds the members/ prefix; true
    // marks the binding as a singleton, matching the @Singleton annotation on EntityFactory.
    super("com.prirerex.Android.model.factory.EntityFactory",
        "members/com.prirerex.Android.model.factory.EntityFactory", true,
        EntityFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // EntityFactory.class is passed as the requiring type for each lookup.
    _applicationGraph =
        (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph",
            EntityFactory.class, getClass().getClassLoader());
    _operationFactory =
        (Binding<OperationFactory>) linker.requestBinding(
            "com.prirerex.Android.operation.OperationFactory",
            EntityFactory.class, getClass().getClassLoader());
    _settingsService =
        (Binding<SettingsService>) linker.requestBinding(
            "com.prirerex.Android.configuration.SettingsService",
            EntityFactory.class, getClass().getClassLoader());
    _httpUtils =
        (Binding<HttpUtils>) linker.requestBinding(
            "com.prirerex.Android.utils.HttpUtils",
            EntityFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All four bindings are members-injection dependencies, since the constructor takes no
    // arguments and only fields are injected.
    injectMembersBindings.add(_applicationGraph);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public EntityFactory get() {
    EntityFactory result = new EntityFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EntityFactory object) {
    // These assignments compile only because the target fields are package-private and this
    // adapter sits in EntityFactory's package.
    object._applicationGraph = _applicationGraph.get();
    object._operationFactory = _operationFactory.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
  }
}
