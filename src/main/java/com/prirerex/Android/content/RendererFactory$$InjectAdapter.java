/*
 * Dagger binding that both constructs RendererFactory and fills its injected fields. attach
 * resolves five bindings by key. getDependencies lists the executor as a get dependency because it
 * is the constructor argument, and lists the other four as members-injection dependencies. get()
 * builds the factory with the executor and then injects the four fields. attach must run before
 * get or injectMembers, since every binding field is null until then.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.pdf.PdfManager;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for RendererFactory, which has an @Inject annotation on its constructor.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<PdfManager> _pdfManager;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;

  public RendererFactory$$InjectAdapter() {
    // Unlike the members-only adapters, this one has a provide key, so it can construct instances;
    // the true flag marks it as a singleton, matching @Singleton on the class.
    super("com.prirerex.Android.content.RendererFactory", "members/com.prirerex.Android.content.RendererFactory", true, RendererFactory.class);
  }

  @Override public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.prirerex.Android.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prirerex.Android.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prirerex.Android.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(_executor);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override public RendererFactory get() {
    // The fields are assigned only after the constructor returns, so RendererFactory's constructor
    // can use the executor but none of the injected fields.
    RendererFactory result = new RendererFactory(_executor.get());
    injectMembers(result);
    return result;
  }

  /**
   * Can also be called on its own for an existing instance; each field receives the current value
   * from its binding.
   */
  @Override public void injectMembers(RendererFactory object) {
    object._pdfManager = _pdfManager.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
