/*
 * Dagger singleton binding that builds ChromeParser through its no-argument constructor; with no
 * fields to inject it offers no members injector.
 */
package com.prirerex.Android.chrome;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ChromeParser$$InjectAdapter extends Binding<ChromeParser> implements Provider<ChromeParser> {

  public ChromeParser$$InjectAdapter() {
    super("com.prirerex.Android.chrome.ChromeParser", "members/com.prirerex.Android.chrome.ChromeParser", true, ChromeParser.class);
  }

  @Override
  public ChromeParser get() {
    ChromeParser result = new ChromeParser();
    return result;
  }
}
