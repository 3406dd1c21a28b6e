/*
 * Creates AmasParser instances for the Dagger 1 graph with field injection. attach resolves the
 * Jackson JsonFactory and EntityFactory bindings and must run before get. get then calls the empty
 * constructor and injectMembers, which copies both values into the parser's package-private
 * fields.
 */
package com.prirerex.Android.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.prirerex.Android.model.factory.EntityFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AmasParser$$InjectAdapter extends Binding<AmasParser> implements MembersInjector<AmasParser>, Provider<AmasParser> {
  private Binding<JsonFactory> _jsonFactory;
  private Binding<EntityFactory> _entityFactory;

  public AmasParser$$InjectAdapter() {
    // The true flag registers the binding as a singleton, matching the class annotation.
    super("com.prirerex.Android.utils.AmasParser", "members/com.prirerex.Android.utils.AmasParser", true, AmasParser.class);
  }

  @Override
  public void attach(Linker linker) {
    _jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", AmasParser.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", AmasParser.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported as member-injection dependencies because AmasParser takes nothing through its
    // constructor.
    injectMembersBindings.add(_jsonFactory);
    injectMembersBindings.add(_entityFactory);
  }

  @Override
  public AmasParser get() {
    AmasParser result = new AmasParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AmasParser object) {
    object._jsonFactory = _jsonFactory.get();
    object._entityFactory = _entityFactory.get();
  }
}
