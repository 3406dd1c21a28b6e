/*
 * Empty injectable singleton that carries no state and has no methods.
 */
package com.prirerex.Android.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils {

    @Inject
    public PersistenceUtils() {
    }
}
