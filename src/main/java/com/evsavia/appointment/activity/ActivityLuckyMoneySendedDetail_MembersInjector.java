/*
 * Dagger members injector for ActivityLuckyMoneySendedDetail: injectMembers rejects a null
 * instance with a NullPointerException, runs the BaseActivity injector first and then sets
 * mJSONSerializer from its provider. create is a static factory taking the same two arguments as
 * the constructor.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLuckyMoneySendedDetail_MembersInjector implements MembersInjector<ActivityLuckyMoneySendedDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityLuckyMoneySendedDetail_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {  
    // The asserts check for null providers only when assertions are enabled at runtime.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityLuckyMoneySendedDetail instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are filled before this class's own field.
    supertypeInjector.injectMembers(instance);
    // The provider is asked again on every injection; whether each call returns a shared instance
    // depends on the provider.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityLuckyMoneySendedDetail> create(MembersInjector<BaseActivity> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityLuckyMoneySendedDetail_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
