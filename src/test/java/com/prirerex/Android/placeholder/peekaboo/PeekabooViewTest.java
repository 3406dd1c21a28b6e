/*
 * Builds a PeekabooView with no attribute set and hands it a refresh-offers operation from the
 * application's OperationFactory; with no assertion, the test passes as long as setOperation does
 * not throw.
 */
package com.prirerex.Android.placeholder.peekaboo;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeekabooViewTest {
    @Test
    public void aTileTakesAnOperation() {
        PeekabooView view = new PeekabooView(RuntimeEnvironment.getApplication(), null);
        // The operation is created but never started, so the view gets it before any work has run.
        Operation<OperationProgress> operation = MainApplication.getApplication().getApplicationGraph()
                .get(OperationFactory.class).createRefreshOffersOperation(null);

        view.setOperation(operation);
    }
}
