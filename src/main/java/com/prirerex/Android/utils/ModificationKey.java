/*
 * Declares an empty class, used as KeyValidator's argument type.
 */
package com.prirerex.Android.utils;

public class ModificationKey
{

}
