package com.prirerex.Android.content.overlays.binding;

import com.prirerex.Android.articlemodel.MatchOverlayBinding;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
    // Subscribe to receive notifications for interaction events from the view.
    Signal<Event> getEventSignal();
    // Subscribe to receive notifications for dynamic changes to properties on the view.
    Signal<PropertyChange> getPropertyChangeSignal();

    void handleMatch(MatchOverlayBinding binding, boolean isMatched);
    void registerChildrenForBinding(OverlayBindingActionService bindingActionService);
    void unregisterChildrenForBinding(OverlayBindingActionService bindingActionService);

    /**
     * Payload of getEventSignal: the view that raised the interaction and the type of event it
     * raised.
     */
    final class Event {
        public IBindableOverlayView view;
        public OnEventOverlayBinding.Type type;
    }

    /**
     * Payload of getPropertyChangeSignal: the view whose property changed, the property name, and
     * its new value as a string.
     */
    final class PropertyChange {
        public IBindableOverlayView view;
        public String name;
        public String value;
    }
}
