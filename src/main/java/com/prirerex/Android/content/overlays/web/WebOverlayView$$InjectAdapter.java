/*
 * Sets the injected members of a WebOverlayView through Dagger 1. attach asks the linker for a
 * ContentLifecycleDelegateFactory binding and for a member-injection binding of the
 * DpsAbstractWebView superclass. getDependencies reports both as member dependencies, and
 * injectMembers uses them. attach must run before injectMembers, because both binding fields are
 * null until then.
 */
package com.prirerex.Android.content.overlays.web;

import com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory;
import com.prirerex.Android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@code WebOverlayView} and its superclasses.
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView>
        implements MembersInjector<WebOverlayView> {
    private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
    private Binding<DpsAbstractWebView> supertype;

    public WebOverlayView$$InjectAdapter() {
        // A null provide key means this binding only injects members into an existing
        // WebOverlayView and never constructs one.
        super(null, "members/com.prirerex.Android.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
    }

    @Override
    public void attach(Linker linker) {
        _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class, getClass().getClassLoader());
        // The "members/" key asks for the superclass's member injection, not for an instance of
        // it.
        supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.prirerex.Android.webview.DpsAbstractWebView", WebOverlayView.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentLifecycleDelegateFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(WebOverlayView object) {
        object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
        // The subclass field is set first, and then the superclass binding fills in the inherited
        // members.
        supertype.injectMembers(object);
    }

}
