package com.prirerex.Android.placeholder;

import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a collection of life cycle methods for managing the injection of one type.
 */
public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment>
        implements MembersInjector<TestDpsDownloadTaskFragment>, Provider<TestDpsDownloadTaskFragment> {

  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsDownloadManager> _downloadManager;

  /**
   * Keys are fully qualified class names, so a renamed or moved class needs matching keys. Passing
   * false means not a singleton: every get() builds a new instance.
   */
  public TestDpsDownloadTaskFragment$$InjectAdapter() {
    super("com.prirerex.Android.placeholder.TestDpsDownloadTaskFragment", "members/com.prirerex.Android.placeholder.TestDpsDownloadTaskFragment", false, TestDpsDownloadTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get or injectMembers. Until then both binding fields are null.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.prirerex.Android.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The dependencies are added as members bindings because they are injected into fields after
    // construction, not through the constructor.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_downloadManager);
  }

  @Override
  public TestDpsDownloadTaskFragment get() {
    // The no-argument constructor is followed by field injection.
    TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TestDpsDownloadTaskFragment object) {
    object._threadUtils = _threadUtils.get();
    object._downloadManager = _downloadManager.get();
  }

}
