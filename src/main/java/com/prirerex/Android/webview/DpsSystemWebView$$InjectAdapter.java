/*
 * Fills the injected fields of DpsSystemWebView through Dagger's members-injection machinery.
 * attach asks the linker for one binding per dependency key and one for the superclass's members.
 * getDependencies reports those bindings to the graph. injectMembers then copies each binding's
 * current value into the view's fields. attach must run before injectMembers, or the binding
 * fields are still null when they are read.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebView;

public final class DpsSystemWebView$$InjectAdapter extends Binding<DpsSystemWebView> implements MembersInjector<DpsSystemWebView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<DpsGestureDetector> _centralGestureDetector;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<SystemWebView> supertype;

  public DpsSystemWebView$$InjectAdapter() {
    // No provide key is passed, only the members key, so this binding fills fields on an existing
    // view and never constructs one.
    super(null, "members/com.prirerex.Android.webview.DpsSystemWebView", false, DpsSystemWebView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses the fully qualified type name as the key and records DpsSystemWebView as
    // the requester, so a missing binding can be traced back to this view.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", DpsSystemWebView.class, getClass().getClassLoader());
    _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.prirerex.Android.collectionview.gesture.DpsGestureDetector", DpsSystemWebView.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", DpsSystemWebView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", DpsSystemWebView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", DpsSystemWebView.class, getClass().getClassLoader());
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.prirerex.Android.web.WebViewUtils", DpsSystemWebView.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", DpsSystemWebView.class, getClass().getClassLoader());
    // The members/ prefix requests SystemWebView's field injector rather than a provider, so the
    // superclass's injectable fields are filled as well.
    supertype = (Binding<SystemWebView>) linker.requestBinding("members/org.apache.cordova.engine.SystemWebView", DpsSystemWebView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because this
    // adapter needs no constructor arguments.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_centralGestureDetector);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsSystemWebView object) {
    object._signalFactory = _signalFactory.get();
    object._centralGestureDetector = _centralGestureDetector.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    object._webViewUtils = _webViewUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    // The superclass's fields are filled only after the seven subclass fields have been assigned.
    supertype.injectMembers(object);
  }
}
