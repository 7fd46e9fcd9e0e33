/*
 * Fills an ActivityFeedMeetingDetail's injected fields. injectMembers first lets the BaseActivity
 * injector fill inherited members, then sets mJSONSerializer from its provider. The constructor's
 * null checks are Java asserts, so they run only when assertions are enabled.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFeedMeetingDetail_MembersInjector implements MembersInjector<ActivityFeedMeetingDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityFeedMeetingDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityFeedMeetingDetail instance) {  
    // A null target is rejected before any injector or provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Writes the field directly, so mJSONSerializer must stay non-private and in this package.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityFeedMeetingDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityFeedMeetingDetail_MembersInjector(
        supertypeInjector, mJSONSerializerProvider);
  }
}
