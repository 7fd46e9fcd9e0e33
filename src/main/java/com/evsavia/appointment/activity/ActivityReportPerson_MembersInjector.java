/*
 * Dagger members injector for ActivityReportPerson. injectMembers first runs the BaseActivity
 * injector on the instance, then sets mJSONSerializer from its provider, so the base class's
 * fields are filled before this class's own field. create is a static factory that calls the same
 * constructor.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityReportPerson_MembersInjector
    implements MembersInjector<ActivityReportPerson> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityReportPerson_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // These checks run only when assertions are enabled; otherwise a null argument is stored and
    // fails on first use in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityReportPerson instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityReportPerson> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityReportPerson_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
