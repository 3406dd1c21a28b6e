package com.prirerex.Android.configuration;

import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ConfigurationService}
 */
public final class ConfigurationService$$InjectAdapter  extends Binding<ConfigurationService> implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
  private Binding<ConfigurationParser> _configParser;
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<HttpUtils> _httpUtils;

  public ConfigurationService$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on
    // ConfigurationService.
    super("com.prirerex.Android.configuration.ConfigurationService", "members/com.prirerex.Android.configuration.ConfigurationService", true, ConfigurationService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each @Inject field is given its own binding, keyed by the class name of the dependency.
    _configParser = (Binding<ConfigurationParser>)linker.requestBinding("com.prirerex.Android.configuration.ConfigurationParser", ConfigurationService.class, getClass().getClassLoader());
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.prirerex.Android.utils.SharedPreferencesFactory", ConfigurationService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.prirerex.Android.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three dependencies are field injections, so they are registered as members-injection
    // dependencies.
    injectMembersBindings.add(_configParser);
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_httpUtils);
  }

  /**
   * Returns an instance of the injectable type, with dependencies injected.
   * This method is can be safely called by user code. For framework-created
   * instances (such as activities), prefer {@link #injectMembers}.
   */
  @Override
  public ConfigurationService get() {
    // The constructor takes no arguments, and the fields stay null until injectMembers runs.
    ConfigurationService result = new ConfigurationService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(ConfigurationService object) {
    // Every @Inject field of ConfigurationService is assigned here, and a field not listed here
    // stays null.
    object._configParser = _configParser.get();
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._httpUtils = _httpUtils.get();
  }

}
