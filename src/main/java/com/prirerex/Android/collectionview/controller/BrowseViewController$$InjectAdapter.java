package com.prirerex.Android.collectionview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects a BrowseViewController: it has no injected fields of its own, so only those of
 * AbstractEntityViewController are set.
 */
public final class BrowseViewController$$InjectAdapter extends Binding<BrowseViewController> implements MembersInjector<BrowseViewController> {
  private Binding<AbstractEntityViewController> supertype;

  public BrowseViewController$$InjectAdapter() {
    // The provide key is null, so this binding only injects members of an existing instance.
    super(null, "members/com.prirerex.Android.collectionview.controller.BrowseViewController", false, BrowseViewController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/com.prirerex.Android.collectionview.controller.AbstractEntityViewController", BrowseViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BrowseViewController object) {
    supertype.injectMembers(object);
  }
}
