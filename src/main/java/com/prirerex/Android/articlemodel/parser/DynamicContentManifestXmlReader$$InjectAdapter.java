/*
 * Dagger binding that supplies DynamicContentManifestXmlReader by calling its no-argument
 * constructor and injecting nothing further; the true passed to the super constructor marks the
 * binding as a singleton, matching the class's @Singleton annotation.
 */
package com.prirerex.Android.articlemodel.parser;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DynamicContentManifestXmlReader$$InjectAdapter extends Binding<DynamicContentManifestXmlReader> implements Provider<DynamicContentManifestXmlReader> {
  public DynamicContentManifestXmlReader$$InjectAdapter() {
    super("com.prirerex.Android.articlemodel.parser.DynamicContentManifestXmlReader", "members/com.prirerex.Android.articlemodel.parser.DynamicContentManifestXmlReader", true, DynamicContentManifestXmlReader.class);
  }

  @Override
  public DynamicContentManifestXmlReader get() {
    DynamicContentManifestXmlReader result = new DynamicContentManifestXmlReader();
    return result;
  }
}
