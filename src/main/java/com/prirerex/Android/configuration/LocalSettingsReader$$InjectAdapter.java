package com.prirerex.Android.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code LocalSettingsReader}
 */
public final class LocalSettingsReader$$InjectAdapter  extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on LocalSettingsReader.
    super("com.prirerex.Android.configuration.LocalSettingsReader", "members/com.prirerex.Android.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Context is requested because the constructor takes it as its only argument.
    context = (Binding<Context>)linker.requestBinding("android.content.Context", LocalSettingsReader.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // A constructor argument belongs in getBindings, unlike an injected field.
    getBindings.add(context);
  }

  /**
   * Returns an instance of the injectable type, with dependencies injected.
   * This method is can be safely called by user code. For framework-created
   * instances (such as activities), prefer {@link #injectMembers}.
   */
  @Override
  public LocalSettingsReader get() {
    // Construction alone completes injection, so no members-injection step or MembersInjector is
    // needed.
    LocalSettingsReader result = new LocalSettingsReader(context.get());
    return result;
  }

}
