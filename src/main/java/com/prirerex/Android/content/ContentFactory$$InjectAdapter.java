/*
 * Dagger binding that creates ContentFactory and fills its two dependency fields. The linker calls
 * attach to resolve the RendererFactory and SignalFactory bindings, and getDependencies reports
 * them for graph validation. get builds an instance and passes it to injectMembers, so attach must
 * run before get or injectMembers.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Links the RendererFactory and SignalFactory bindings for ContentFactory with Dagger.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<SignalFactory> _signalFactory;

  public ContentFactory$$InjectAdapter() {
    // Registers the provide key and the members key for ContentFactory; the true flag marks the
    // binding as a singleton, matching the class annotation.
    super("com.prirerex.Android.content.ContentFactory", "members/com.prirerex.Android.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.prirerex.Android.content.RendererFactory", ContentFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", ContentFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set rather than getBindings, because they are injected
    // into fields and not passed to the constructor.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    object._rendererFactory = _rendererFactory.get();
    object._signalFactory = _signalFactory.get();
  }
}
