/*
 * Dagger members-injection adapter for DynamicContentUpdateOperationList. The linker calls attach
 * to resolve two bindings: the ArticleViewUtils instance and the OperationList members binding.
 * getDependencies reports both as members-injection dependencies. injectMembers then fills the
 * subclass field and passes the object to the superclass binding.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateOperationList$$InjectAdapter extends Binding<DynamicContentUpdateOperationList> implements MembersInjector<DynamicContentUpdateOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationList> supertype;

  public DynamicContentUpdateOperationList$$InjectAdapter() {
    // The provide key is null, so this binding only injects members into an existing object; it
    // never creates one, and it is not a singleton.
    super(null, "members/com.prirerex.Android.operation.download.DynamicContentUpdateOperationList", false, DynamicContentUpdateOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils", DynamicContentUpdateOperationList.class, getClass().getClassLoader());
    // The two trailing flags let the superclass members binding link even if OperationList
    // declares no injectable fields of its own.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.prirerex.Android.operation.OperationList", DynamicContentUpdateOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DynamicContentUpdateOperationList object) {
    object._articleViewUtils = _articleViewUtils.get();
    // The own field is assigned first, then the superclass members are injected into the same
    // object.
    supertype.injectMembers(object);
  }
}
