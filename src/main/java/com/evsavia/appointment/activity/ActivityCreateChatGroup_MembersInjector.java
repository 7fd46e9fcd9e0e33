/*
 * Fills the injected fields of an ActivityCreateChatGroup: injectMembers sets the JSON serializer,
 * the shared-property helper and the bus, taking one value from each provider per call. create is
 * a static factory that calls the same constructor. A null instance throws NullPointerException.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityCreateChatGroup_MembersInjector implements MembersInjector<ActivityCreateChatGroup> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityCreateChatGroup_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These null checks are asserts, so they run only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityCreateChatGroup instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseActivity's fields are injected first, so the superclass dependencies are in place before
    // this class's own.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityCreateChatGroup> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
      return new ActivityCreateChatGroup_MembersInjector(
          supertypeInjector, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
