/*
 * Supplies ExternalIntentHandler instances to a Dagger 1 object graph and fills their tracker,
 * file and URI helper fields. The linker first calls attach, which looks up one binding per
 * dependency by its key. getDependencies then reports those three as members-injection
 * dependencies so the graph can resolve them. get builds a handler with the no-argument
 * constructor and passes it to injectMembers, which copies each binding's value into the matching
 * field, so attach must run before either call.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.analytics.AnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<FileUtils> _fileUtils;
  private Binding<UriUtils> _uriUtils;

  public ExternalIntentHandler$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class annotation, so the graph
    // reuses the first instance.
    super("com.prirerex.Android.utils.ExternalIntentHandler", "members/com.prirerex.Android.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", ExternalIntentHandler.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prirerex.Android.utils.FileUtils", ExternalIntentHandler.class, getClass().getClassLoader());
    _uriUtils = (Binding<UriUtils>) linker.requestBinding("com.prirerex.Android.utils.UriUtils", ExternalIntentHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_uriUtils);
  }

  @Override
  public ExternalIntentHandler get() {
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExternalIntentHandler object) {
    object._tracker = _tracker.get();
    object._fileUtils = _fileUtils.get();
    object._uriUtils = _uriUtils.get();
  }
}
