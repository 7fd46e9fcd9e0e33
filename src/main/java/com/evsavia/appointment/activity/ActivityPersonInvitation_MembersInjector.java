/*
 * Injects an ActivityPersonInvitation. injectMembers has the BaseActivity injector fill inherited
 * fields, then sets mJSONSerializer from its provider. That serializer is what MyAsyncTask uses to
 * turn each page's JSON into Person objects. create is a static factory over the constructor.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonInvitation_MembersInjector implements MembersInjector<ActivityPersonInvitation> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityPersonInvitation_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These asserts check arguments only when assertions are enabled. Otherwise a null is accepted
    // here.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityPersonInvitation instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields are injected first. mJSONSerializer must be set before any page task runs, since
    // doInBackground dereferences it.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityPersonInvitation> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityPersonInvitation_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
