/*
 * Fills a FragmentHome's injectable fields. The constructor stores one Provider per dependency,
 * plus an injector for the Fragment supertype. injectMembers first runs that supertype injector,
 * then assigns mUtilBus, mJSONSerializer, mMyUtilUseShareProperty and mUtilLocalBroadcast from
 * their providers. Nothing is cached here: each injection calls get() on every provider again, so
 * whether two fragments share an object depends on the providers.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilLocalBroadcast;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentHome_MembersInjector implements MembersInjector<FragmentHome> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilLocalBroadcast> mUtilLocalBroadcastProvider;

  public FragmentHome_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilLocalBroadcast> mUtilLocalBroadcastProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is and surfaces as a NullPointerException on the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilLocalBroadcastProvider != null;
    this.mUtilLocalBroadcastProvider = mUtilLocalBroadcastProvider;
  }

  @Override
  public void injectMembers(FragmentHome instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled before this class's own, so anything the Fragment injector sets
    // is in place before the subclass fields are assigned.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilLocalBroadcast = mUtilLocalBroadcastProvider.get();
  }

  /**
   * Static factory that forwards its arguments to the constructor in the same order.
   */
  public static MembersInjector<FragmentHome> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilLocalBroadcast> mUtilLocalBroadcastProvider) {    return new FragmentHome_MembersInjector(
        supertypeInjector, mUtilBusProvider, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider, mUtilLocalBroadcastProvider);
  }
}
