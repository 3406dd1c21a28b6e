/*
 * Dagger members-injection binding for PinCollectionArticlesOperation. attach asks the linker for
 * bindings to PurgeManager, ExceptionUtils and PinUtils, plus the members binding of the Operation
 * supertype. getDependencies reports all four as members-injection dependencies. injectMembers
 * copies each resolved instance into the operation's package-visible fields and then runs the
 * supertype's injection. attach must run before injectMembers, because the binding fields stay
 * null until it does.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.collectionview.pinning.PinUtils;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject the dependencies declared for {@link PinCollectionArticlesOperation}.
 */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<PinUtils> _pinUtils;
  private Binding<Operation> supertype;

  public PinCollectionArticlesOperation$$InjectAdapter() {
    // The null provide key and the members/ key make this binding fill fields of an instance built
    // elsewhere; it never constructs the operation, and the false argument marks it non-singleton.
    super(null, "members/com.prirerex.Android.operation.pinning.PinCollectionArticlesOperation", false, PinCollectionArticlesOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.prirerex.Android.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    // Requested by the Operation members key, so the base class's own injected fields can be
    // filled through this adapter.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionArticlesOperation object) {
    object._purgeManager = _purgeManager.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._pinUtils = _pinUtils.get();
    // This class's fields are set first, then the supertype binding fills whatever Operation
    // itself declares.
    supertype.injectMembers(object);
  }
}
