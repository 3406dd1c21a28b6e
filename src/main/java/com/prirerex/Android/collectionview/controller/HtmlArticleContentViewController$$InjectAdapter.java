package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code HtmlArticleContentViewController}.
 *
 * This binding extends {@code AbstractArticleContentViewController},
 * whose binding is stored in a field named {@code supertype}. It
 * possesses two member bindings. The {@code ContentFactory} is stored in
 * an instance member named {@code _contentFactory}. The
 * {@code ArticleViewUtils} is stored in an instance member named {@code _articleViewUtils}.
 * <p>
 * This class is instantiated and linked by Dagger, not written by hand.
 */
public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController>
  implements MembersInjector<HtmlArticleContentViewController>
{
  /**
   * One binding for each injected field, plus the superclass members binding.
   */
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<ContentFactory> _contentFactory;
  private Binding<AbstractArticleContentViewController> supertype;

  /** Creates a new binding to {@code HtmlArticleContentViewController}. */
  public HtmlArticleContentViewController$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.collectionview.controller.HtmlArticleContentViewController", 
                    false, HtmlArticleContentViewController.class);
  }

  /** Links the bindings to the injector. */
  @Override
  public void attach(Linker linker) {
    // Resolves the two field bindings by type key. The superclass is resolved through its members
    // key.
    _contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.prirerex.Android.content.ContentFactory", HtmlArticleContentViewController.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils", HtmlArticleContentViewController.class, getClass().getClassLoader());
    supertype = (Binding<AbstractArticleContentViewController>)linker.requestBinding("members/com.prirerex.Android.collectionview.controller.AbstractArticleContentViewController", HtmlArticleContentViewController.class, getClass().getClassLoader(), false, true);
  }

  /** Adds the transitive {@code Dependency}s to the given set. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies. This adapter has no constructor bindings.
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  /** Injects an instance of {@code HtmlArticleContentViewController}. */
  @Override
  public void injectMembers(HtmlArticleContentViewController object) {
    // The controller's own fields are set first, then the superclass members are injected. This
    // runs from the controller's constructor through the application graph.
    object._contentFactory = _contentFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    supertype.injectMembers(object);
  }

}
