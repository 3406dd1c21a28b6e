/*
 * Reusable OperationOwner that keeps the owner's operations by id and allows at most one
 * state-changing operation at a time. Registering a state-changing operation makes it current and
 * hands it the owner's modification key. Completing that operation swaps in a fresh key, so the
 * old key stops validating. Keys are checked against this owner's key and then up the chain of
 * parent validators.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.collection.SignalingHashMap;
import com.prirerex.Android.utils.KeyValidator;
import com.prirerex.Android.utils.ModificationKey;

import java.util.Map;

public class OperationOwnerDelegate implements OperationOwner {
    protected volatile ModificationKey _modificationKey = new ModificationKey();
    private final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<>();
    protected KeyValidator _parentValidator = null;
    private final Object _stateChangingOperationLock = new Object();
    private Operation _stateChangingOperation = null;

    public OperationOwnerDelegate(KeyValidator parentValidator) {
        _parentValidator = parentValidator;
    }

    @Override
    public synchronized boolean validateKey(ModificationKey key) {
        // Identity comparison: only the exact key object passes, not an equal one. Failing that,
        // the parent validator is asked, so a key accepted by the parent is accepted here too.
        return key == _modificationKey || (
                _parentValidator != null &&
                        _parentValidator.validateKey(key));
    }

    /**
     * Returns the live map rather than a copy; this class mutates it while synchronized on the
     * map.
     */
    public Map<String, Operation<?>> getCurrentOperations() {
        return _currentOperations;
    }

    @Override
    public final Operation<?> getCurrentStateChangingOperation() {
        synchronized (_stateChangingOperationLock) {
            return _stateChangingOperation;
        }
    }

    public final void setCurrentStateChangingOperation(Operation<?> operation) {
        synchronized (_stateChangingOperationLock) {
            Operation oldOperation = _stateChangingOperation;
            _stateChangingOperation = operation;
            // The hook runs while the lock is held, so an override that waits on another thread
            // needing this lock would deadlock.
            onStateChangingOperationChange(oldOperation, operation);
        }
    }

    @Override
    public final void registerOperation(Operation<?> operation) {
        if (operation.isStateChanging()) {
            synchronized (_stateChangingOperationLock) {
                Operation<?> currentOp = getCurrentStateChangingOperation();
                // Rejects a second state-changing operation unless it is the same object, equal to
                // it, or shares its id.
                if (currentOp != null && !currentOp.equals(operation) &&
                        !currentOp.getId().equals(operation.getId())) {
                    DpsLog.d(DpsLogCategory.OPERATIONS, "Cannot add a StateChanging Operation %s@%s to %s@%s when one already exists. Existing operation: %s@%s",
                            operation.getClass().getSimpleName(),
                            Integer.toHexString(operation.hashCode()),
                            operation._owner.getClass().getSimpleName(),
                            Integer.toHexString(operation._owner.hashCode()),
                            currentOp.getClass().getSimpleName(),
                            Integer.toHexString(currentOp.hashCode()));
                    throw new IllegalArgumentException(
                            "Cannot add a StateChanging Operation when one already exists. " +
                                    "Existing operation: " + currentOp);
                }

                // The reference check avoids a change callback when the same instance registers
                // again.
                if (currentOp != operation) {
                    setCurrentStateChangingOperation(operation);
                }

                // The key is handed over on every registration of a state-changing operation,
                // including a repeat.
                operation.provideKey(_modificationKey);
            }
        }

        synchronized (_currentOperations) {
            _currentOperations.put(operation.getId(), operation);
        }
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        synchronized (_currentOperations) {
            _currentOperations.remove(operation.getId());
        }

        synchronized (_stateChangingOperationLock) {
            if (getCurrentStateChangingOperation() == operation) {
                // A fresh key is made only when the completing operation is the current
                // state-changing one, so the key it held stops validating; completing any other
                // operation keeps the key.
                _modificationKey = new ModificationKey();
                setCurrentStateChangingOperation(null);
            }
        }
    }

    protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation) {}

}
