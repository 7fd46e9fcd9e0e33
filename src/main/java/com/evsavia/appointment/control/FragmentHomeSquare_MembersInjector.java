/*
 * Fills FragmentHomeSquare's three injected fields: injectMembers runs the Fragment supertype
 * injector first, then sets mMyUtilUseShareProperty, mUtilBus and mJSONSerializer from their
 * providers, in that order. The static create method only calls the constructor with the same four
 * arguments.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentHomeSquare_MembersInjector implements MembersInjector<FragmentHomeSquare> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentHomeSquare_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These asserts check only when assertions are enabled; otherwise a null provider is kept and
    // fails with a NullPointerException at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentHomeSquare instance) {
    // A null target is rejected before any provider is asked, so no dependency is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    // Each provider's get runs once per injectMembers call; whether the same objects are returned
    // each time depends on those providers.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentHomeSquare> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new FragmentHomeSquare_MembersInjector(supertypeInjector, mMyUtilUseSharePropertyProvider, mUtilBusProvider, mJSONSerializerProvider);
  }
}
