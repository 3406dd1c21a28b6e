package com.prirerex.Android.configuration;

import com.prirerex.Android.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ConfigurationParser}
 */
public final class ConfigurationParser$$InjectAdapter  extends Binding<ConfigurationParser> implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigurationParser$$InjectAdapter() {
    // The arguments are the provide key, the members key, the singleton flag (true, matching
    // @Singleton) and the requiring class.
    super("com.prirerex.Android.configuration.ConfigurationParser", "members/com.prirerex.Android.configuration.ConfigurationParser", true, ConfigurationParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Only BaseXmlParser's members binding is requested, so its injected fields are filled in. The
    // false flag lets a supertype that has no injected members still link.
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.prirerex.Android.utils.BaseXmlParser", ConfigurationParser.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The supertype is a members-injection dependency only, so it goes in injectMembersBindings
    // and not getBindings.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance of the injectable type, with dependencies injected.
   * This method is can be safely called by user code. For framework-created
   * instances (such as activities), prefer {@link #injectMembers}.
   */
  @Override
  public ConfigurationParser get() {
    // The no-arg constructor runs first, and fields are filled afterward by injectMembers.
    ConfigurationParser result = new ConfigurationParser();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(ConfigurationParser object) {
    supertype.injectMembers(object);
  }

}
