/*
 * Dagger members injector for HtmlAssetView. attach looks up bindings for the three injected
 * dependencies and for the members of DpsAbstractWebView, and getDependencies reports all four as
 * members-injection needs. injectMembers then fills the fields, so attach must run first, since
 * the bindings are null until then. It offers no provider, so instances are constructed elsewhere
 * and only have their fields set here.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // A null provide key and false singleton flag make this a members-only binding, matching the
    // absence of a Provider implementation.
    super(null, "members/com.prirerex.Android.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", HtmlAssetView.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", HtmlAssetView.class, getClass().getClassLoader());
    // The supertype binding lets the inherited injected fields of DpsAbstractWebView be filled as
    // part of this view's injection.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.prirerex.Android.webview.DpsAbstractWebView", HtmlAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._threadUtils = _threadUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    // Subclass fields are set first, then the supertype's members.
    supertype.injectMembers(object);
  }

}
