/*
 * Dagger members injector for ActivityChatLuckyMoneySended. injectMembers rejects a null instance,
 * runs the BaseActivity injector, then takes a UtilEditText and a JSONSerializer from their
 * providers and stores them in the instance's fields. The static create method builds the injector
 * from the same three arguments.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatLuckyMoneySended_MembersInjector implements MembersInjector<ActivityChatLuckyMoneySended> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilEditText> mUtilEditTextProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityChatLuckyMoneySended_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilEditText> mUtilEditTextProvider, Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These asserts check the arguments only when assertions are enabled; otherwise a null
    // provider fails later, when injectMembers calls get on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilEditTextProvider != null;
    this.mUtilEditTextProvider = mUtilEditTextProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityChatLuckyMoneySended instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each injection calls get on the providers, so the providers' scope decides whether instances
    // are shared between activities.
    instance.mUtilEditText = mUtilEditTextProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityChatLuckyMoneySended> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilEditText> mUtilEditTextProvider, Provider<JSONSerializer> mJSONSerializerProvider) {  
      return new ActivityChatLuckyMoneySended_MembersInjector(supertypeInjector, mUtilEditTextProvider, mJSONSerializerProvider);
  }
}
