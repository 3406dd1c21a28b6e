/*
 * Builds WebViewAuthenticationFragment instances and fills their eight @Inject fields for the
 * Dagger 1 object graph. attach looks up a binding for each dependency by its type key.
 * getDependencies reports those bindings to the graph. get creates a fragment with the no-argument
 * constructor and then runs injectMembers, which copies each binding's value into the matching
 * field. attach must run before get or injectMembers, because the binding fields stay null until
 * then.
 */
package com.prirerex.Android.auth;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WebViewAuthenticationFragment$$InjectAdapter
    extends Binding<WebViewAuthenticationFragment>
    implements Provider<WebViewAuthenticationFragment>, MembersInjector<WebViewAuthenticationFragment>
{
  private Binding<EntitlementService> _entitlementService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;

  public WebViewAuthenticationFragment$$InjectAdapter()
  {
    // The first key serves provider lookups and the "members/" key serves members injection. Per
    // Dagger 1's Binding constructor, false marks the binding as unscoped, so each get call builds
    // a new fragment.
    super("com.prirerex.Android.auth.WebViewAuthenticationFragment", "members/com.prirerex.Android.auth.WebViewAuthenticationFragment", false, WebViewAuthenticationFragment.class);
  }

  @Override
  public void attach(Linker linker)
  {
    // The fragment class is passed as the type that needs the binding, for the graph's
    // diagnostics. The adapter's class loader is used to locate the binding for each key string.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.prirerex.Android.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Every dependency goes into the members-injection set and none into the get set, because the
    // fragment receives them through fields rather than constructor parameters.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  @Override
  public WebViewAuthenticationFragment get()
  {
    // Relies on the fragment's public no-argument constructor.
    WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WebViewAuthenticationFragment object)
  {
    // Each value comes from its dependency's own binding, so that binding decides whether the
    // instance is shared or newly created.
    object._entitlementService = _entitlementService.get();
    object._deviceUtils = _deviceUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._webViewUtils = _webViewUtils.get();
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }
}
