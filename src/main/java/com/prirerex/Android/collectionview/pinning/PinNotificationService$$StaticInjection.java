/*
 * Fills PinNotificationService's static PinUtils field. attach must resolve the binding before
 * inject copies the provided object into that field, which every service instance and both static
 * senders share.
 */
package com.prirerex.Android.collectionview.pinning;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PinNotificationService$$StaticInjection extends StaticInjection {
  private Binding<PinUtils> _pinUtils;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinUtils", PinNotificationService.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PinNotificationService._pinUtils = _pinUtils.get();
  }
}
