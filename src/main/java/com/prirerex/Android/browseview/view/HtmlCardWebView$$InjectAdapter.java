/*
 * Dagger binding that fills the @Inject fields of an existing HtmlCardWebView. attach asks the
 * Linker for the factory binding and for the superclass's members binding. getDependencies reports
 * both so the graph can link them. injectMembers then sets the factory field and hands the same
 * object to the superclass binding. attach must run before injectMembers, because both binding
 * fields start out null.
 */
package com.prirerex.Android.browseview.view;

import com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory;
import com.prirerex.Android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardWebView$$InjectAdapter extends Binding<HtmlCardWebView> implements MembersInjector<HtmlCardWebView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlCardWebView$$InjectAdapter() {
    // The null provide key and the members/ key mean this binding can only inject into instances
    // built elsewhere, never construct one; false marks it as not a singleton.
    super(null, "members/com.prirerex.Android.browseview.view.HtmlCardWebView", false, HtmlCardWebView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory", HtmlCardWebView.class, getClass().getClassLoader());
    // Uses a members-only key for the superclass, so the fields HtmlCardWebView inherits from
    // DpsAbstractWebView are injected through that binding.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.prirerex.Android.webview.DpsAbstractWebView", HtmlCardWebView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set because they are used for field injection, not for construction.
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlCardWebView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    // The superclass fields are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
