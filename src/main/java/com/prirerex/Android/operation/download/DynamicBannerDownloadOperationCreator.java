package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationCreator;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.signal.Signal;

/**
 * Creates an operation list that updates and downloads a dynamic banner. The given handler
 * is attached to the removed signal of the created operation.
 */
public class DynamicBannerDownloadOperationCreator implements OperationCreator
{
    /**
     * Holds the last operation created by create(); it is null until the first call.
     */
    private Operation _operation = null;

    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicBanner _banner;
    private final String _bannerName;
    private final Signal.Handler<Operation> _removedHandler;
    private final OperationFactory _operationFactory;

    /**
     * Constructs a creator for an operation list that updates and downloads the specified banner. The given
     * handler is attached to the removed signal of the created operation.
     */
    public DynamicBannerDownloadOperationCreator(Collection collection, CollectionElement collectionElement, DynamicBanner banner,
                                                 Signal.Handler<Operation> removedHandler, OperationFactory operationFactory)
    {
        _collection = collection;
        _collectionElement = collectionElement;
        _banner = banner;
        // The name is read once here and returned for logging from then on.
        _bannerName = banner.getName();
        _removedHandler = removedHandler;
        _operationFactory = operationFactory;
    }

    /**
     * Removes the removed handler from the removed signal of the last created operation, if any.
     */
    public void unregisterRemovedHandler()
    {
        // if operation exists, stop listening for the removed signal on it.
        if (_operation != null)
        {
            // Detaches only from the last created operation. Earlier operations were already
            // detached by create().
            _operation.getRemovedSignal().remove(_removedHandler);
        }
    }

    /**
     * @return Handler added to the removed signal of operations.
     */
    public Signal.Handler<Operation> getRemovedHandler()
    {
        return _removedHandler;
    }

    @Override
    public Operation create()
    {
        // unregister and re-register so we are never double registered
        unregisterRemovedHandler();

        // Each call builds a new operation list, so repeated calls never reuse an earlier
        // operation.
        _operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, _collectionElement, _banner, false);

        // The handler is attached only to the newest operation, after it was detached from the
        // previous one.
        _operation.getRemovedSignal().add(_removedHandler);

        return _operation;
    }

    /**
     * @return Banner name.
     */
    @Override
    public String getStringForLogging()
    {
        return _bannerName;
    }
}
