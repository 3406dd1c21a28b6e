package com.prirerex.Android.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * A {@code Binding<HttpUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting members marked with {@code @Inject} annotation
 * <li>Evicts instance on shutdown of {@code ObjectGraph} if {@code @Singleton} annotation present
 * </ul>
 * @generated
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {
  private Binding<OkHttpClient> _httpClient;

  public HttpUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.HttpUtils", "members/com.prirerex.Android.utils.HttpUtils", true, HttpUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _httpClient = (Binding<OkHttpClient>)linker.requestBinding("okhttp3.OkHttpClient", HttpUtils.class, getClass().getClassLoader());
  }

  /**
   * Visits all bindings used to inject values
   * into @Inject annotated members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpClient);
  }

  /**
   * Returns a fully-injected instance of {@code HttpUtils}.
   */
  @Override
  public HttpUtils get() {
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance
   * with corresponding instances configured by this {@code Binding}.
   */
  @Override
  public void injectMembers(HttpUtils object) {
    object._httpClient = _httpClient.get();
  }

}
