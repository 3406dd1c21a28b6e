/*
 * Builds SocialShareService instances for the Dagger 1 object graph and fills their injected
 * ArticleEvents field. attach must run first, because it resolves the ArticleEvents binding
 * through the Linker. get then builds the service with the no-argument constructor and hands field
 * filling to injectMembers.
 */
package com.prirerex.Android.socialshare;

import com.prirerex.Android.analytics.ArticleEvents;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for {@link SocialShareService}.
 */
public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements MembersInjector<SocialShareService>, Provider<SocialShareService>
{
  /**
   * Set by attach. injectMembers and get both need it set.
   */
  private Binding<ArticleEvents> _articleEvents;

  public SocialShareService$$InjectAdapter()
  {
     // The provide key and the members key name the same class. The true flag marks the binding as
     // a singleton, matching the class's @Singleton.
     super("com.prirerex.Android.socialshare.SocialShareService", "members/com.prirerex.Android.socialshare.SocialShareService", true, SocialShareService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
     _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.prirerex.Android.analytics.ArticleEvents", SocialShareService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
     // Registered as a members-injection dependency rather than a get dependency, because the
     // service receives it through a field, not its constructor.
     injectMembersBindings.add(_articleEvents);
  }

  @Override
  public SocialShareService get()
  {
     SocialShareService result = new SocialShareService();
     injectMembers(result);
     return result;
  }

  @Override
  public void injectMembers(SocialShareService object)
  {
     object._articleEvents = _articleEvents.get();
  }
}
