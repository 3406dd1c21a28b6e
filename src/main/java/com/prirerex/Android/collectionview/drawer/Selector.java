/*
 * Holds one selected value and dispatches it through a signal from the factory whenever
 * setSelection changes it.
 */
package com.prirerex.Android.collectionview.drawer;

import com.prirerex.Android.signal.SignalFactory;

public class Selector<T> {
    public Selector(SignalFactory signalFactory) {
        _changeSignal = signalFactory.createSignal();
    }

    public boolean isSelected(T obj) {
        return obj != null ? obj.equals(_selection) : false;
    }

    public void setSelection(T selection) {
        // The comparison is by reference, so an equal but distinct object still replaces the
        // selection and dispatches.
        if(selection != _selection) {
            _selection = selection;
            _changeSignal.dispatch(_selection);
        }
    }

    public T getSelection() {
        return _selection;
    }

    private T _selection = null;
    private final SignalFactory.SignalImpl<T> _changeSignal;
}
