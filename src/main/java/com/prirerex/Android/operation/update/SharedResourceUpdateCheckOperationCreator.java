/*
 * Defers building a SharedResourceUpdateCheckOperation until create is called, and then asks the
 * OperationFactory to build it from the stored reference and parent collection.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationCreator;
import com.prirerex.Android.operation.OperationFactory;

public class SharedResourceUpdateCheckOperationCreator implements OperationCreator {

    private final UnversionedReference<SharedResource> _reference;
    private final Collection _parentCollection;
    private final String _sharedResourceId;

    private final OperationFactory _operationFactory;

    public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> reference, Collection parentCollection, OperationFactory operationFactory) {
        _reference = reference;
        _parentCollection = parentCollection;
        // The entity id is read once here, so logging never has to touch the reference again.
        _sharedResourceId = _reference.getEntityId();

        _operationFactory = operationFactory;
    }

    @Override
    public Operation create() {
        // Each call delegates to the factory, which decides how the operation is built and
        // injected.
        return _operationFactory.createSharedResourceUpdateCheckOperation(_reference, _parentCollection);
    }

    @Override
    public String getStringForLogging() {
        return _sharedResourceId;
    }
}
