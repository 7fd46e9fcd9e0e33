/*
 * Fills the injected fields of a FragmentFollow. injectMembers runs the Fragment supertype
 * injector, then sets the bus, JSON serializer, shared-property utility and image loader from
 * their providers in that order. The constructor and the static create factory only keep the five
 * collaborators, so the injector is reusable across any number of instances.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentFollow_MembersInjector implements MembersInjector<FragmentFollow> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;

  public FragmentFollow_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    // These checks only run with assertions enabled; without them a null provider is kept and
    // fails at the first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
  }

  @Override
  public void injectMembers(FragmentFollow instance) {
    // A null target is refused immediately with a descriptive NullPointerException, before any
    // provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before the subclass fields, preserving base-to-subclass
    // order.
    supertypeInjector.injectMembers(instance);
    // Providers are called anew per injection, so object sharing across fragments depends on how
    // each provider was bound.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
  }

  /**
   * The factory forwards its arguments unchanged and in the same order as the constructor expects.
   */
  public static MembersInjector<FragmentFollow> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    return new FragmentFollow_MembersInjector(
        supertypeInjector,
        mUtilBusProvider,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider,
        mUtilImageLoaderProvider);
  }
}
