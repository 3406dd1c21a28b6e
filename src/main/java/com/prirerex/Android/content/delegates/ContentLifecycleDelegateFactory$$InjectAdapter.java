/*
 * Dagger binding for ContentLifecycleDelegateFactory. Its constructor registers the provider and
 * members keys, and get() builds each instance with the no-argument constructor, so the factory
 * needs no dependencies.
 */
package com.prirerex.Android.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<ContentLifecycleDelegateFactory>} implementation which creates new
 * instances via the {@code @Inject}-annotated constructor (see {@link #get()}).
 */
public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory>
        implements Provider<ContentLifecycleDelegateFactory> {

    public ContentLifecycleDelegateFactory$$InjectAdapter() {
        // The true flag marks the binding as singleton, matching @Singleton on the factory.
        super("com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory",
                "members/com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory",
                true, ContentLifecycleDelegateFactory.class);
    }

    @Override
    public ContentLifecycleDelegateFactory get() {
        final ContentLifecycleDelegateFactory result = new ContentLifecycleDelegateFactory();
        return result;
    }
}
