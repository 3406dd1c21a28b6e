/*
 * Dagger binding that provides ArticleXmlReader by calling its no-argument constructor; no fields
 * or members are injected.
 */
package com.prirerex.Android.articlemodel.parser;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ArticleXmlReader$$InjectAdapter extends Binding<ArticleXmlReader> implements Provider<ArticleXmlReader> {
  public ArticleXmlReader$$InjectAdapter() {
    // The strings are the provision and member-injection keys; true marks the binding singleton,
    // matching ArticleXmlReader's @Singleton.
    super("com.prirerex.Android.articlemodel.parser.ArticleXmlReader", "members/com.prirerex.Android.articlemodel.parser.ArticleXmlReader", true, ArticleXmlReader.class);
  }

  @Override
  public ArticleXmlReader get() {
    ArticleXmlReader result = new ArticleXmlReader();
    return result;
  }
}
