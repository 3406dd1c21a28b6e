/*
 * Dagger binding that provides FolioXmlReader by calling its no-argument constructor, with no
 * members injected.
 */
package com.prirerex.Android.articlemodel.parser;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FolioXmlReader$$InjectAdapter extends Binding<FolioXmlReader> implements Provider<FolioXmlReader> {
  public FolioXmlReader$$InjectAdapter() {
    // The two strings are the provision and member-injection keys; true flags the binding as
    // singleton.
    super("com.prirerex.Android.articlemodel.parser.FolioXmlReader", "members/com.prirerex.Android.articlemodel.parser.FolioXmlReader", true, FolioXmlReader.class);
  }

  @Override
  public FolioXmlReader get() {
    FolioXmlReader result = new FolioXmlReader();
    return result;
  }
}
