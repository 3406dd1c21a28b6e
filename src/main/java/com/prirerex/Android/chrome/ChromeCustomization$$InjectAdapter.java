/*
 * Dagger binding that creates ChromeCustomization and fills its two injected fields, acting as
 * both provider and members injector. The linker must call attach before get or injectMembers,
 * because the two field bindings stay null until then.
 */
package com.prirerex.Android.chrome;

import com.prirerex.Android.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ChromeCustomization$$InjectAdapter extends Binding<ChromeCustomization> implements Provider<ChromeCustomization>, MembersInjector<ChromeCustomization> {
  private Binding<FontUtils> _fontUtils;
  private Binding<ChromeParser> _chromeParser;

  public ChromeCustomization$$InjectAdapter() {
    // The third argument, true, marks the binding as a singleton, so the one instance built by get
    // is shared.
    super("com.prirerex.Android.chrome.ChromeCustomization", "members/com.prirerex.Android.chrome.ChromeCustomization", true, ChromeCustomization.class);
  }

  @Override
  public void attach(Linker linker) {
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", ChromeCustomization.class, getClass().getClassLoader());
    _chromeParser = (Binding<ChromeParser>) linker.requestBinding("com.prirerex.Android.chrome.ChromeParser", ChromeCustomization.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed only as members-injection dependencies because the constructor takes no
    // arguments.
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(_chromeParser);
  }

  @Override
  public ChromeCustomization get() {
    ChromeCustomization result = new ChromeCustomization();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChromeCustomization object) {
    object._fontUtils = _fontUtils.get();
    object._chromeParser = _chromeParser.get();
  }
}
