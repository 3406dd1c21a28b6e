/*
 * Dagger members-injection adapter for ManifestJsonDownloadOperation. attach asks the linker for a
 * LoggingService, a ChromeCustomization and the members binding of
 * AbstractDynamicContentDownloadOperation. getDependencies reports all three so the graph can
 * check them. injectMembers assigns the two service fields from their resolved bindings and then
 * delegates to the superclass binding, which fills the base-class fields on the same object.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  /**
   * This is a members binding, not an instance provider, so it only fills fields on an object that
   * already exists.
   */
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestJsonDownloadOperation$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.download.ManifestJsonDownloadOperation", false, ManifestJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.prirerex.Android.logging.LoggingService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    // The two trailing flags let the superclass binding link even if it has no injectable fields
    // of its own.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.prirerex.Android.operation.download.AbstractDynamicContentDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // Subclass fields are set before the superclass fields, and injection must complete before the
    // operation's hooks use _loggingService.
    supertype.injectMembers(object);
  }
}
