/*
 * Holds a collection and an operation factory so that the operation manager can build the
 * per-collection shared resource check when it needs one. create delegates to the factory's
 * createCollectionSharedResourceUpdateCheckOperation, and the collection name is used as the log
 * label.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationCreator;
import com.prirerex.Android.operation.OperationFactory;

/**
 * Creates the operation that submits the shared resource update checks in a collection
 * 
 */
public class CollectionSharedResourceUpdateCheckOperationCreator implements OperationCreator {

    private final Collection _collection;
    private final OperationFactory _operationFactory;

    public CollectionSharedResourceUpdateCheckOperationCreator(Collection collection,
            OperationFactory operationFactory) {
        _collection = collection;
        _operationFactory = operationFactory;

    }

    @Override
    public Operation create() {
        return _operationFactory.createCollectionSharedResourceUpdateCheckOperation(_collection);
    }

    @Override
    public String getStringForLogging() {
        // Logging uses the collection name, whereas the operation's thread description uses the
        // id.
        return _collection.getName();
    }
}
