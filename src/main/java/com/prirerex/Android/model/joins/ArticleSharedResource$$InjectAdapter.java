/*
 * Dagger binding that creates ArticleSharedResource instances and fills their injected members.
 * attach resolves the members binding of DynamicContentSharedResource, and getDependencies reports
 * it. get builds an instance with the package-private constructor and then hands injection to that
 * binding, so attach must run before get or injectMembers.
 */
package com.prirerex.Android.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ArticleSharedResource>} which injects fields annotated with {@code @Inject}.
 */
public final class ArticleSharedResource$$InjectAdapter extends Binding<ArticleSharedResource>
    implements MembersInjector<ArticleSharedResource>, Provider<ArticleSharedResource> {
  private Binding<DynamicContentSharedResource> supertype;

  public ArticleSharedResource$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get returns a new instance.
    super("com.prirerex.Android.model.joins.ArticleSharedResource", "members/com.prirerex.Android.model.joins.ArticleSharedResource", false, ArticleSharedResource.class);
  }

  @Override public void attach(Linker linker) {
    supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/com.prirerex.Android.model.joins.DynamicContentSharedResource", ArticleSharedResource.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members dependency, since construction takes no arguments.
    injectMembersBindings.add(supertype);
  }

  @Override public ArticleSharedResource get() {
    ArticleSharedResource result = new ArticleSharedResource();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ArticleSharedResource object) {
    supertype.injectMembers(object);
  }
}
