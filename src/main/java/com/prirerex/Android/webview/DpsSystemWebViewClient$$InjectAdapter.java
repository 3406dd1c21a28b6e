/*
 * Injects the dependencies of DpsSystemWebViewClient through Dagger 1's Binding classes. attach
 * asks the Linker for one binding per injected field, plus a members binding for the Cordova
 * superclass. getDependencies reports all of them so the graph can link them. injectMembers copies
 * each binding's instance into the client's package-private fields, then hands the object to the
 * superclass binding. attach has to run before injectMembers, since the binding fields stay null
 * until then.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.ExtensibilityUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebViewClient;

public final class DpsSystemWebViewClient$$InjectAdapter extends Binding<DpsSystemWebViewClient>
    implements MembersInjector<DpsSystemWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsPluginJSInterceptor> _dpsPluginJSInterceptor;
  private Binding<ExtensibilityUtils> _extensibilityUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SystemWebViewClient> supertype;

  /**
   * The null provide key means this binding cannot create DpsSystemWebViewClient instances. It
   * only fills in an object that already exists, found by the members key, and it is not a
   * singleton.
   */
  public DpsSystemWebViewClient$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.webview.DpsSystemWebViewClient", 
        false, DpsSystemWebViewClient.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", DpsSystemWebViewClient.class,
        getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", DpsSystemWebViewClient.class,
        getClass().getClassLoader());
    _dpsPluginJSInterceptor = (Binding<DpsPluginJSInterceptor>) linker.requestBinding("com.prirerex.Android.webview.DpsPluginJSInterceptor", DpsSystemWebViewClient.class,
        getClass().getClassLoader());
    _extensibilityUtils = (Binding<ExtensibilityUtils>) linker.requestBinding("com.prirerex.Android.utils.ExtensibilityUtils", DpsSystemWebViewClient.class,
        getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", DpsSystemWebViewClient.class,
        getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", DpsSystemWebViewClient.class,
        getClass().getClassLoader());
    // The two flags relax the lookup for the superclass, so SystemWebViewClient need not declare
    // injectable members of its own for linking to succeed.
    supertype = (Binding<SystemWebViewClient>) linker.requestBinding(
        "members/org.apache.cordova.engine.SystemWebViewClient", DpsSystemWebViewClient.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because this binding
    // never provides the client, it only injects into one.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_dpsPluginJSInterceptor);
    injectMembersBindings.add(_extensibilityUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsSystemWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._dpsPluginJSInterceptor = _dpsPluginJSInterceptor.get();
    object._extensibilityUtils = _extensibilityUtils.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    // The superclass binding runs last, so SystemWebViewClient's own injected members are filled
    // after this class's six fields.
    supertype.injectMembers(object);
  }
}
