/*
 * Dagger static injection: attach looks up the BitmapPool binding, then inject writes its value
 * into MuPdfLibrary's static _bitmapPool, so attach must run first.
 */
package com.prirerex.Android.pdf;

import com.prirerex.Android.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.prirerex.Android.image.BitmapPool", MuPdfLibrary.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
