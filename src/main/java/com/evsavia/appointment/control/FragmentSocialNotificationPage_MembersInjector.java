/*
 * Fills the injected fields of FragmentSocialNotificationPage from five providers, after first
 * running the injector for its Fragment supertype. The constructor and the static create factory
 * store the supertype injector and the providers. On each injectMembers call, every provider is
 * asked for a value, which is assigned directly to the matching non-private field.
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

public final class FragmentSocialNotificationPage_MembersInjector
    implements MembersInjector<FragmentSocialNotificationPage> {
  /**
   * Handles the Fragment part of the instance, and always runs before the fields below are
   * assigned.
   */
  private final MembersInjector<Fragment> supertypeInjector;
  /**
   * Each provider is consulted afresh on every injectMembers call, so instance sharing depends on
   * how it was bound.
   */
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;

  public FragmentSocialNotificationPage_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider) {
    // Null checks that only apply when Java assertions are enabled; with assertions off, a null
    // provider fails later when get is called on it.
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
  public void injectMembers(FragmentSocialNotificationPage instance) {
    // A null target throws before the supertype injector or any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection comes first, then this class's fields.
    supertypeInjector.injectMembers(instance);
    // These assignments require the target's fields to keep these names and not be private, since
    // they are written from this package.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
  }

  /**
   * Static factory equivalent to the constructor, with providers in the same order.
   */
  public static MembersInjector<FragmentSocialNotificationPage> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider) {
    return new FragmentSocialNotificationPage_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mUtilUseSharePropertyProvider,
        mUtilBusProvider,
        mUtilImageLoaderProvider,
        mUtilDateTimeProvider);
  }
}
