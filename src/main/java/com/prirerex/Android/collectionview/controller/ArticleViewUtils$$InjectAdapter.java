/*
 * Creates ArticleViewUtils instances for Dagger and fills in their two injected fields. The linker
 * calls attach first, which resolves the BackgroundExecutor and NetworkUtils bindings by class
 * name. getDependencies then reports these two bindings. get builds an instance with the
 * no-argument constructor and hands it to injectMembers, which sets both package-visible fields
 * from the bindings. attach must run before get or injectMembers, because the binding fields stay
 * null until then.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ArticleViewUtils}.
 */
public final class ArticleViewUtils$$InjectAdapter extends Binding<ArticleViewUtils>
        implements MembersInjector<ArticleViewUtils>, Provider<ArticleViewUtils> {

    private Binding<BackgroundExecutor> _executor;
    private Binding<NetworkUtils> _networkUtils;

    public ArticleViewUtils$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the @Singleton annotation on
        // ArticleViewUtils.
        super("com.prirerex.Android.collectionview.controller.ArticleViewUtils", "members/com.prirerex.Android.collectionview.controller.ArticleViewUtils",
                true, ArticleViewUtils.class);
    }

    /**
     * Requests the bindings for the injected fields of this type.
     */
    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", ArticleViewUtils.class,
                getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", ArticleViewUtils.class,
                getClass().getClassLoader());
    }

    /**
     * Adds the bindings that must be attached before these bindings are
     * used.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members-injection set rather than getBindings because they fill fields,
        // not constructor parameters.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_networkUtils);
    }

    /** {@inheritDoc} */
    @Override
    public ArticleViewUtils get() {
        ArticleViewUtils result = new ArticleViewUtils();
        injectMembers(result);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(ArticleViewUtils o) {
        o._executor = _executor.get();
        o._networkUtils = _networkUtils.get();
    }
}
