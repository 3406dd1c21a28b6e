/*
 * Dagger binding that injects the four service fields of a PinCollectionOperationList created
 * elsewhere with new. The null provide key handed to the super constructor means it never builds
 * instances itself. attach resolves the OperationFactory, PinUtils, PinManager and DatabaseUtils
 * bindings plus the members binding of OperationList, and it must precede injectMembers, which
 * reads them. getDependencies lists all five as members-injection dependencies and leaves the
 * construction set empty. injectMembers assigns each field from its binding, then lets the
 * superclass binding inject OperationList's members.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.pinning.PinUtils;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding performing members injection for PinCollectionOperationList.
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<PinUtils> _pinUtils;
  private Binding<PinManager> _pinManager;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<OperationList> supertype;

  /** Creates a binding for members injection. */
  public PinCollectionOperationList$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.pinning.PinCollectionOperationList", NOT_SINGLETON, PinCollectionOperationList.class);
  }

  /** Used to resolve the dependencies of the members. */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinUtils", PinCollectionOperationList.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", PinCollectionOperationList.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", PinCollectionOperationList.class, getClass().getClassLoader());
    // The members/ prefix asks for the superclass's field injector rather than a provider of
    // OperationList; the two trailing boolean arguments appear only on this request.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.prirerex.Android.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
  }

  /** Collects the bindings the members depend on. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings, because this binding never constructs an object; every
    // binding it holds is used only while injecting members.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(supertype);
  }

  /** Injects any member fields annotated with @Inject. */
  @Override
  public void injectMembers(PinCollectionOperationList object) {
    object._operationFactory = _operationFactory.get();
    object._pinUtils = _pinUtils.get();
    object._pinManager = _pinManager.get();
    object._databaseUtils = _databaseUtils.get();
    // Superclass injection comes after the four assignments, so OperationList's fields are filled
    // last.
    supertype.injectMembers(object);
  }

}
