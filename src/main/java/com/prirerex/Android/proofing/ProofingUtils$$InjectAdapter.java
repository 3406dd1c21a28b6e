/*
 * Supplies the ProofingUtils instance for the object graph; the class has no injected fields, so
 * get only calls the constructor.
 */
package com.prirerex.Android.proofing;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing an object's dependencies.
 */
public final class ProofingUtils$$InjectAdapter extends Binding<ProofingUtils> implements Provider<ProofingUtils> {

  public ProofingUtils$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's annotation, so one
    // instance is shared.
    super("com.prirerex.Android.proofing.ProofingUtils", "members/com.prirerex.Android.proofing.ProofingUtils", true, ProofingUtils.class);
  }
  
  /**
   * Returns a fully-injected instance.
   */
  @Override
  public ProofingUtils get() {
    ProofingUtils result = new ProofingUtils();
    return result;
  }

}
