package com.prirerex.Android.image;

import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.FileUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BitmapFactory>} which constructs {@link BitmapFactory BitmapFactory}
 * and returns it from its get method.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory>
  implements Provider<BitmapFactory> {
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapUtils> bitmapUtils;
  private Binding<BitmapPool> bitmapPool;
  private Binding<MemoryManager> memoryManager;

  /**
   * Creates a new binding to {@link BitmapFactory}, injecting to the
   * constructor.
   */
  public BitmapFactory$$InjectAdapter() {
    // The provide key and members key are BitmapFactory's class name, and true marks this binding
    // as a singleton, matching @Singleton on the class.
    super("com.prirerex.Android.image.BitmapFactory", "members/com.prirerex.Android.image.BitmapFactory", true, BitmapFactory.class);
  }

  /**
   * {@inheritDoc}
   *
   * @param linker the linker with which to create dependent bindings.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified class name and must match the key the dependency is bound
    // under, or linking fails.
    fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils", BitmapFactory.class, getClass().getClassLoader());
    bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.prirerex.Android.utils.BitmapUtils", BitmapFactory.class, getClass().getClassLoader());
    bitmapPool = (Binding<BitmapPool>)linker.requestBinding("com.prirerex.Android.image.BitmapPool", BitmapFactory.class, getClass().getClassLoader());
    memoryManager = (Binding<MemoryManager>)linker.requestBinding("com.prirerex.Android.content.MemoryManager", BitmapFactory.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * @param getBindings the set of dependencies to be provided if this binding is
   *      used as a concrete binding.
   * @param injectMembersBindings the set of dependencies to be provided if this
   *      binding is used for injecting members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled because BitmapFactory receives its dependencies through the
    // constructor; no members are injected.
    getBindings.add(fileUtils);
    getBindings.add(bitmapUtils);
    getBindings.add(bitmapPool);
    getBindings.add(memoryManager);
  }

  /**
   * {@inheritDoc}
   *
   * @return the {@link BitmapFactory BitmapFactory}
   * object injected.
   */
  @Override
  public BitmapFactory get() {
    // Arguments follow the constructor's parameter order. attach must have run first, or these
    // bindings are null.
    BitmapFactory result = new BitmapFactory(fileUtils.get(), bitmapUtils.get(), bitmapPool.get(), memoryManager.get());
    return result;
  }
}
