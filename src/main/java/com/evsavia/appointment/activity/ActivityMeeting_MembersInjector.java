/*
 * Fills the injected fields of ActivityMeeting. The BaseActivity injector runs first for inherited
 * members, then the text-span helper, JSON serializer and shared-property utility are each taken
 * from their Provider. The static create factory only wraps the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMeeting_MembersInjector implements MembersInjector<ActivityMeeting> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  public ActivityMeeting_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    // These asserts act only when assertions are enabled; otherwise a null provider is stored and
    // fails later inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(ActivityMeeting instance) {
    // A null instance is rejected before any provider is called, so no field is half-filled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so whether instances are shared depends on each
    // provider.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<ActivityMeeting> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    return new ActivityMeeting_MembersInjector(
        supertypeInjector,
        mUtilTextSpanProvider,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider);
  }
}
