/*
 * Fills the injected fields of a FragmentFavourite. injectMembers first runs the Fragment
 * supertype injector. It then assigns the bus, JSON serializer, shared-property utility and image
 * loader in that order, each from its own provider. The constructor and the static create factory
 * only store the five collaborators, so one injector can serve many fragments.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentFavourite_MembersInjector implements MembersInjector<FragmentFavourite> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;

  public FragmentFavourite_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    // Assertions guard against null providers only when the VM enables them; otherwise nulls are
    // stored and fail during injectMembers.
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
  public void injectMembers(FragmentFavourite instance) {
    // Null targets fail fast with a descriptive NullPointerException instead of partway through
    // injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class injection must come first so fields higher in the hierarchy are set before this
    // class's own.
    supertypeInjector.injectMembers(instance);
    // Each provider is queried on every injection; whether instances are shared across fragments
    // is decided by the provider's binding, not here.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
  }

  /**
   * Argument order here must match the constructor: supertype injector, then bus, serializer,
   * shared-property and image-loader providers.
   */
  public static MembersInjector<FragmentFavourite> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    return new FragmentFavourite_MembersInjector(
        supertypeInjector,
        mUtilBusProvider,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider,
        mUtilImageLoaderProvider);
  }
}
