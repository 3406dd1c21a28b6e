package com.prirerex.Android.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link DpsPluginJSInterceptor}
 * <p>
 * Note: This class was created automatically by the
 * Dagger compiler.  Do not modify!
 */
public final class DpsPluginJSInterceptor$$InjectAdapter extends Binding<DpsPluginJSInterceptor> implements Provider<DpsPluginJSInterceptor> {

    public DpsPluginJSInterceptor$$InjectAdapter() {
        // The true flag marks this binding as a singleton, matching @Singleton on the class.
        super("com.prirerex.Android.webview.DpsPluginJSInterceptor", "members/com.prirerex.Android.webview.DpsPluginJSInterceptor", true, DpsPluginJSInterceptor.class);
    }

    @Override
    public DpsPluginJSInterceptor get() {
        // The class has no dependencies, so there is nothing to attach or inject.
        DpsPluginJSInterceptor result = new DpsPluginJSInterceptor();
        return result;
    }
}
