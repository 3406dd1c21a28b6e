/*
 * Supplies BitmapPool instances to the Dagger object graph. attach resolves bindings for
 * DeviceUtils and BitmapUtils through the linker. get builds a pool with the no-argument
 * constructor, then fills its two fields through injectMembers. attach must therefore run before
 * either get or injectMembers is called.
 */
package com.prirerex.Android.image;

import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BitmapPool$$InjectAdapter extends Binding<BitmapPool> implements MembersInjector<BitmapPool>, Provider<BitmapPool> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapUtils> _bitmapUtils;

  public BitmapPool$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the class annotation, so the graph
    // hands out one shared pool.
    super("com.prirerex.Android.image.BitmapPool", "members/com.prirerex.Android.image.BitmapPool", true, BitmapPool.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", BitmapPool.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.prirerex.Android.utils.BitmapUtils", BitmapPool.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as member-injection dependencies rather than constructor ones, because they
    // are assigned to fields after the object is constructed.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_bitmapUtils);
  }

  @Override
  public BitmapPool get() {
    BitmapPool result = new BitmapPool();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BitmapPool object) {
    object._deviceUtils = _deviceUtils.get();
    object._bitmapUtils = _bitmapUtils.get();
  }
}
