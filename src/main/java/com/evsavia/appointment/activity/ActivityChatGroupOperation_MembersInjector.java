/*
 * Fills the injectable fields of an ActivityChatGroupOperation from four providers after the
 * BaseActivity injector has run on the same instance. The constructor and the static create method
 * take the same five collaborators in the same order, and the object keeps them as final fields.
 * Each injectMembers call reads every provider again, so one injector instance can serve any
 * number of activity instances.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatGroupOperation_MembersInjector
    implements MembersInjector<ActivityChatGroupOperation> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;

  public ActivityChatGroupOperation_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    // These asserts only run when assertions are enabled; with them off, a null provider is
    // accepted here and surfaces as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(ActivityChatGroupOperation instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector runs before the four assignments below, so BaseActivity's fields are
    // already set when this class's fields are filled.
    supertypeInjector.injectMembers(instance);
    // Each provider's get is called once per injection; whether that yields a shared or a new
    // object depends on how the provider is bound.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<ActivityChatGroupOperation> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    return new ActivityChatGroupOperation_MembersInjector(
        supertypeInjector,
        mUtilBusProvider,
        mJSONSerializerProvider,
        mUtilImageLoaderProvider,
        mUtilUseSharePropertyProvider);
  }
}
