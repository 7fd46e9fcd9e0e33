/*
 * Fills the injected fields of FragmentMyCollection from the providers it holds. The constructor
 * or create stores one provider for each field, plus the injector for the Fragment supertype.
 * injectMembers first runs the supertype injector, then assigns mJSONSerializer,
 * mUtilUseShareProperty and mUtilBus from one provider.get() call each.
 * FragmentMyCollection.onCreate reaches this through the app component before it registers on the
 * bus, which needs mUtilBus to be set.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentMyCollection_MembersInjector implements MembersInjector<FragmentMyCollection> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentMyCollection_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    // These asserts check only when assertions are enabled; otherwise a null provider surfaces
    // later, in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentMyCollection instance) {  
    // A null target fails fast here, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Whether each get() returns a shared or a new instance depends on the scope of the binding
    // behind the provider.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static MembersInjector<FragmentMyCollection> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    return new FragmentMyCollection_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
