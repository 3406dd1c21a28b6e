/*
 * Lets an owner register and release operations, expose its state-changing one, and validate keys.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.utils.KeyValidator;

public interface OperationOwner extends KeyValidator {
    void registerOperation(Operation<?> operation);
    void operationComplete(Operation<?> operation);
    Operation<?> getCurrentStateChangingOperation();
}
