/*
 * Dagger members-injection binding that fills the two @Inject fields of
 * DpsWebViewJavascriptInterface. The linker first calls attach to look up a binding for each
 * field's type by its fully qualified name. getDependencies then reports those bindings as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * target. attach must run before injectMembers, because until then both binding fields are null.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** 
 * A binding to inject the members of {@link DpsWebViewJavascriptInterface} instances.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface>
        implements MembersInjector<DpsWebViewJavascriptInterface> {
private Binding<ExternalIntentHandler> _externalIntentHandler;
private Binding<ThreadUtils> _threadUtils;

public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // The null provide key means this binding can only inject an existing instance and never
    // constructs one, and false marks it as not a singleton.
    super(null, "members/com.prirerex.Android.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
}

@Override
public void attach(Linker linker) {
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.prirerex.Android.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
}

@Override
public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
}

@Override
public void injectMembers(DpsWebViewJavascriptInterface object) {
    // Each get() returns the linked binding's value at injection time, and it is assigned straight
    // into the package-private field.
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
}

}
