/*
 * Dagger binding that fills the injected fields of a PinCollectionDynamicBannersOperationList
 * built elsewhere with its own constructor. It passes a null provide key to the super constructor,
 * so it injects members but never creates instances, which fits a class whose constructor takes a
 * Collection. attach must run first: it asks the linker for the OperationFactory and
 * SharedResourceUtils bindings plus the members binding of OperationList. getDependencies reports
 * all three as members-injection dependencies and none as construction dependencies. injectMembers
 * copies each bound value into the package-private fields, then hands the object to the superclass
 * binding.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding performing members injection for PinCollectionDynamicBannersOperationList.
 */
public final class PinCollectionDynamicBannersOperationList$$InjectAdapter extends Binding<PinCollectionDynamicBannersOperationList> implements MembersInjector<PinCollectionDynamicBannersOperationList> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  /**
   * Members-injection binding of the superclass, requested under the members/ key so that
   * OperationList's own injected fields are filled too.
   */
  private Binding<OperationList> supertype;

  /** Creates a binding for members injection. */
  public PinCollectionDynamicBannersOperationList$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.pinning.PinCollectionDynamicBannersOperationList", NOT_SINGLETON, PinCollectionDynamicBannersOperationList.class);
  }

  /** Used to resolve the dependencies of the members. */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.prirerex.Android.operation.OperationList", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader(), false, true);
  }

  /** Collects the bindings the members depend on. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(supertype);
  }

  /** Injects any member fields annotated with @Inject. */
  @Override
  public void injectMembers(PinCollectionDynamicBannersOperationList object) {
    object._operationFactory = _operationFactory.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // Runs after this class's two fields are set, so OperationList's fields are filled last; all
    // three bindings are null until attach has run.
    supertype.injectMembers(object);
  }

}
