/*
 * Dagger members-injection binding that gives JavascriptEventToViewerGesture its central gesture
 * detector. attach looks up the detector binding by type name through the linker, and
 * getDependencies reports it for linking. injectMembers then assigns the detector's current value.
 * The target calls injection in its constructor, so the detector is present before any JavaScript
 * touch event arrives.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** 
 * A binding to inject the members of {@link JavascriptEventToViewerGesture} instances.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
        implements MembersInjector<JavascriptEventToViewerGesture> {
    private Binding<DpsGestureDetector> _centralGestureDetector;

    public JavascriptEventToViewerGesture$$InjectAdapter() {
        // With a null provide key this adapter never constructs the target, and it is not a
        // singleton.
        super(null, "members/com.prirerex.Android.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
    }

    @Override
    public void attach(Linker linker) {
        _centralGestureDetector = (Binding<DpsGestureDetector>)linker.requestBinding("com.prirerex.Android.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_centralGestureDetector);
    }

    @Override
    public void injectMembers(JavascriptEventToViewerGesture object) {
        object._centralGestureDetector = _centralGestureDetector.get();
    }

}
