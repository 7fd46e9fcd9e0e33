/*
 * Fills the injectable fields of a FragmentFunnyParty. The base Fragment injector runs first, then
 * each of three providers is asked for a value that is written straight into the fragment's
 * package-visible fields. The providers are fixed at construction and reused for every instance
 * injected, so one injector can serve many fragments; create only forwards to the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentFunnyParty_MembersInjector
    implements MembersInjector<FragmentFunnyParty> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentFunnyParty_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails only later, when injectMembers calls get on it.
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
  public void injectMembers(FragmentFunnyParty instance) {
    // A null target is rejected before any provider is called, so no provider is consulted for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled before this class's own, and the three provider reads then
    // follow in the order the fields are declared.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentFunnyParty> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new FragmentFunnyParty_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mUtilUseSharePropertyProvider,
        mUtilBusProvider);
  }
}
