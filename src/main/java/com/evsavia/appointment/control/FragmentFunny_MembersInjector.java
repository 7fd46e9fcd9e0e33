/*
 * Fills the bus, serializer and shared-property fields of a FragmentFunny after delegating to the
 * base Fragment injector. The three providers are held for the injector's lifetime and queried
 * once per injectMembers call, in the order bus, serializer, shared property; create is a static
 * factory that just calls the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentFunny_MembersInjector
    implements MembersInjector<FragmentFunny> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;

  public FragmentFunny_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    // Each null check runs only with assertions enabled; with them off, a null argument is kept
    // and surfaces as a NullPointerException on the first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(FragmentFunny instance) {
    // Fails fast on a null fragment, before the base injector or any provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class injection comes first so inherited fields are ready before the subclass fields
    // are assigned.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<FragmentFunny> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    return new FragmentFunny_MembersInjector(
        supertypeInjector,
        mUtilBusProvider,
        mJSONSerializerProvider,
        mUtilUseSharePropertyProvider);
  }
}
