/*
 * Fills the injected fields of an ActivityMeetingOrderConfirm by first running the BaseActivity
 * injector for inherited members and then setting mJSONSerializer from its provider.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMeetingOrderConfirm_MembersInjector implements MembersInjector<ActivityMeetingOrderConfirm> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityMeetingOrderConfirm_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These asserts run only when assertions are enabled; otherwise null arguments are stored as
    // given.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityMeetingOrderConfirm instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    // A value is fetched from the provider on every injection.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  /**
   * Static factory equivalent to calling the constructor.
   */
  public static MembersInjector<ActivityMeetingOrderConfirm> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityMeetingOrderConfirm_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
