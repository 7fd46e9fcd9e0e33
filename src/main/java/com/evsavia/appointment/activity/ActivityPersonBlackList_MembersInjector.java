/*
 * Dagger members injector for the blacklist activity. injectMembers runs the BaseActivity
 * injector, then sets mJSONSerializer from its provider, and create builds the injector for the
 * graph.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonBlackList_MembersInjector implements MembersInjector<ActivityPersonBlackList> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityPersonBlackList_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These asserts are checked only when the JVM runs with assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityPersonBlackList instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class is injected first, then the field that MyAsyncTask uses to parse each page.
    supertypeInjector.injectMembers(instance);
    // Each injection calls the provider, so whether the serializer is shared depends on how the
    // graph scopes it.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityPersonBlackList> create(MembersInjector<BaseActivity> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {      
      return new ActivityPersonBlackList_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
