/*
 * Declares a single yes-or-no check on a ModificationKey.
 */
package com.prirerex.Android.utils;

public interface KeyValidator
{
  public boolean validateKey(ModificationKey key);
}
