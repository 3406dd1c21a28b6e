/*
 * Provides FileUtils to a Dagger 1 object graph as a singleton, built with the no-argument
 * constructor and with no dependencies to inject.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

  public FileUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.FileUtils", "members/com.prirerex.Android.utils.FileUtils", true, FileUtils.class);
  }

  @Override
  public FileUtils get() {
    FileUtils result = new FileUtils();
    return result;
  }

}
