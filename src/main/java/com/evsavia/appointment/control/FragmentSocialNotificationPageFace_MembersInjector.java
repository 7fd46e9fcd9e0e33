/*
 * Fills the injected fields of FragmentSocialNotificationPageFace from five providers, after first
 * running the injector for its Fragment supertype. The constructor and the static create factory
 * store the supertype injector and the providers. Each injectMembers call then asks every provider
 * for a value and assigns it straight to the matching package-visible field.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialNotificationPageFace_MembersInjector
    implements MembersInjector<FragmentSocialNotificationPageFace> {
  /**
   * Injector for the Fragment part of the instance; it runs before any field here is set.
   */
  private final MembersInjector<Fragment> supertypeInjector;
  /**
   * One provider for each injected field; get is called on every injectMembers call, so whether
   * instances are shared depends on how each provider was bound.
   */
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;

  public FragmentSocialNotificationPageFace_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null provider is stored
    // and fails later when get is called on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;
  }

  @Override
  public void injectMembers(FragmentSocialNotificationPageFace instance) {
    // A null target is rejected with an explicit exception before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first, so the fields of this class are assigned last.
    supertypeInjector.injectMembers(instance);
    // Direct assignment from this package requires the fragment's fields to keep these names and
    // stay non-private.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
  }

  /**
   * Static factory equivalent to the constructor; the providers must be passed in the same order
   * as the constructor's parameters.
   */
  public static MembersInjector<FragmentSocialNotificationPageFace> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider) {
    return new FragmentSocialNotificationPageFace_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mUtilUseSharePropertyProvider,
        mUtilBusProvider,
        mUtilImageLoaderProvider,
        mUtilDateTimeProvider);
  }
}
