/*
 * Dagger binding that builds and fills a Collection. attach asks the Linker for a binding for each
 * of Collection's six injected fields, plus the members binding of ContentElement. getDependencies
 * reports those bindings to the graph. injectMembers copies each binding's value into the matching
 * package-private field of Collection and then passes the object to the ContentElement binding.
 * get builds with the no-argument constructor and then injects, so attach must have run before get
 * or injectMembers can work.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Collection$$InjectAdapter extends Binding<Collection>
  implements MembersInjector<Collection>, Provider<Collection>
{
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<ContentElement> supertype;

  public Collection$$InjectAdapter()
  {
    // The first key is the one used to provide a Collection and the second the one used to inject
    // into an existing instance; false marks the binding as not a singleton, so each get builds a
    // new object.
    super("com.prirerex.Android.model.Collection", "members/com.prirerex.Android.model.Collection", false, Collection.class);
  }

  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    this._entityParser = ((Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", Collection.class, getClass().getClassLoader()));
    this._entityFactory = ((Binding<EntityFactory>)linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", Collection.class, getClass().getClassLoader()));
    this._fileUtils = ((Binding<FileUtils>)linker.requestBinding("com.prirerex.Android.utils.FileUtils", Collection.class, getClass().getClassLoader()));
    this._deviceUtils = ((Binding<DeviceUtils>)linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", Collection.class, getClass().getClassLoader()));
    this._signalFactory = ((Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", Collection.class, getClass().getClassLoader()));
    this._entitlementService = ((Binding<EntitlementService>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", Collection.class, getClass().getClassLoader()));
    // The "members/" key asks for a binding that injects ContentElement's own fields into an
    // existing object, rather than one that constructs a ContentElement.
    this.supertype = ((Binding<ContentElement>)linker.requestBinding("members/com.prirerex.Android.model.ContentElement", Collection.class, getClass().getClassLoader(), false, true));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All seven go in the members set and none in the get set, because the object comes from the
    // no-argument constructor and every dependency reaches it through a field.
    injectMembersBindings.add(this._entityParser);
    injectMembersBindings.add(this._entityFactory);
    injectMembersBindings.add(this._fileUtils);
    injectMembersBindings.add(this._deviceUtils);
    injectMembersBindings.add(this._signalFactory);
    injectMembersBindings.add(this._entitlementService);
    injectMembersBindings.add(this.supertype);
  }

  public Collection get()
  {
    Collection result = new Collection();
    // Injection happens after construction, so the constructor itself cannot use any injected
    // field.
    injectMembers(result);
    return result;
  }

  public void injectMembers(Collection object)
  {
    object._entityParser = this._entityParser.get();
    object._entityFactory = this._entityFactory.get();
    object._fileUtils = this._fileUtils.get();
    object._deviceUtils = this._deviceUtils.get();
    object._signalFactory = this._signalFactory.get();
    object._entitlementService = this._entitlementService.get();
    // ContentElement's fields are filled last, after Collection's own six.
    this.supertype.injectMembers(object);
  }
}
