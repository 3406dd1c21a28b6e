/*
 * Dagger members-injection binding for PdfAssetView. attach resolves the PreferencesService
 * binding and the AssetView members binding. getDependencies reports both as members-injection
 * dependencies. injectMembers sets the preferences field first, then lets the AssetView binding
 * fill the inherited fields. attach must run before injectMembers, because both binding fields
 * stay null until then.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a subclass of AssetView
 */
public final class PdfAssetView$$InjectAdapter extends Binding<PdfAssetView> implements MembersInjector<PdfAssetView> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<AssetView> supertype;

  public PdfAssetView$$InjectAdapter() {
    // A null provide key means this binding cannot construct a PdfAssetView; it only fills fields
    // on an instance created elsewhere.
    super(null, "members/com.prirerex.Android.content.PdfAssetView", false, PdfAssetView.class);
  }

  @Override public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", PdfAssetView.class, getClass().getClassLoader());
    supertype = (Binding<AssetView>) linker.requestBinding("members/com.prirerex.Android.content.AssetView", PdfAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(PdfAssetView object) {
    object._preferencesService = _preferencesService.get();
    // Delegating to the supertype binding keeps AssetView's own injected fields set without
    // repeating them here.
    supertype.injectMembers(object);
  }

}
