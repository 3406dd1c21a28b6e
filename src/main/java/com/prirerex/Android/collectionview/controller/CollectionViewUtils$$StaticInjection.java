/*
 * Fills the helper's static article-utility field. attach asks the linker for that binding, and
 * inject later copies the resolved instance into the static field, so attach must run before
 * inject.
 */
package com.prirerex.Android.collectionview.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionViewUtils$$StaticInjection extends StaticInjection {
  private Binding<ArticleViewUtils> _articleViewUtils;

  public CollectionViewUtils$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils", CollectionViewUtils.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    CollectionViewUtils._articleViewUtils = _articleViewUtils.get();
  }

}
