/*
 * Injects ActivityLuckyMoneyReceivedDetail the same way: the BaseActivity injector runs first,
 * then mJSONSerializer is taken from the provider, and create is a static factory over the
 * constructor.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLuckyMoneyReceivedDetail_MembersInjector implements MembersInjector<ActivityLuckyMoneyReceivedDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityLuckyMoneyReceivedDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    // Null arguments are caught here only with assertions enabled; otherwise a null surfaces
    // later, in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityLuckyMoneyReceivedDetail instance) {  
    // Throws with an explanatory message rather than letting the failure happen inside the
    // supertype injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);  
    // Calls get() once per injection, and the provider decides whether that returns a shared
    // instance.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityLuckyMoneyReceivedDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityLuckyMoneyReceivedDetail_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
