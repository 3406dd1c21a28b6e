/*
 * Dagger binding that builds DirectEntitlementParser instances and fills their inherited members.
 * attach asks the linker for the BaseXmlParser members binding, and getDependencies reports it as
 * a members-injection dependency. get calls the no-argument constructor and then injectMembers,
 * which hands the object entirely to that supertype binding. attach must run before get or
 * injectMembers, or the supertype field is still null.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for {@link DirectEntitlementParser}.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser>
{
  private Binding<BaseXmlParser> supertype;
  
  public DirectEntitlementParser$$InjectAdapter()
  {
     // The true argument marks this binding as a singleton, in line with @Singleton on the parser
     // class.
     super("com.prirerex.Android.entitlement.DirectEntitlementParser", "members/com.prirerex.Android.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker)
  {
     supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.prirerex.Android.utils.BaseXmlParser", DirectEntitlementParser.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
     injectMembersBindings.add(supertype);
  }
  
  @Override
  public DirectEntitlementParser get()
  {
     DirectEntitlementParser result = new DirectEntitlementParser();
     injectMembers(result);
     return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object)
  {
     supertype.injectMembers(object);
  }
}
