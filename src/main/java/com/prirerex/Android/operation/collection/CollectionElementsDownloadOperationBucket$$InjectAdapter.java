package com.prirerex.Android.operation.collection;

import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionElementsDownloadOperationBucket>} implementation
 * which satisfies Dagger's infrastructure requirements including:
 * <ul>
 * <li>Synthesizing parameterized binding keys for each injectable field.
 * <li>Delegating injections for inherited fields to linked instances of the
 *          injectable's supertype.
 * </ul>
 *
 * Its injectable fields include:
 *  {@link OperationFactory}
 */
public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket> implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> superBinding;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    // The provide key is null because the bucket takes constructor arguments, so this binding only
    // injects instances built elsewhere.
    super(null, "members/com.prirerex.Android.operation.collection.CollectionElementsDownloadOperationBucket", false, CollectionElementsDownloadOperationBucket.class);
  }

  /**
   * Links fields with their injections and performs injection of inherited
   * injectable members.
   *
   * @param linker used to request the field and supertype bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.prirerex.Android.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    // This requests OperationBucket's members binding, not Operation's, because the bucket extends
    // OperationBucket; false allows that class to declare no injected fields.
    superBinding = (Binding<OperationBucket>)linker.requestBinding("members/com.prirerex.Android.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds this binding's field bindings to the given set.
   *
   * @param getBindings that must be injected themselves (ie. for Provider
   *       fields and unscoped instances).
   * @param injectMembersBindings that must have their injection delegated to
   *       into inherited fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(superBinding);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * delegating also to any inherited fields in this instance's base classes'
   * bindings.
   *
   * @param object to inject.
   */
  @Override
  public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    // The factory is set before the superclass members; it must be in place before getItems runs,
    // since every item calls it to create its operation.
    object._operationFactory = _operationFactory.get();
    superBinding.injectMembers(object);
  }
}
