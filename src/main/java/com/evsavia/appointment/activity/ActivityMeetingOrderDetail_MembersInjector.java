/*
 * Fills an ActivityMeetingOrderDetail's injected fields for Dagger. injectMembers passes the
 * instance to the BaseActivity injector first, then assigns the text-span, date-time and JSON
 * serializer fields from their providers. The static create factory forwards to the constructor,
 * whose assert checks run only when JVM assertions are enabled.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMeetingOrderDetail_MembersInjector
    implements MembersInjector<ActivityMeetingOrderDetail> {
  /**
   * Injects the inherited BaseActivity fields; it is called ahead of the three field assignments.
   */
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityMeetingOrderDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityMeetingOrderDetail instance) {
    // Rejects a null target with an explicit NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Provider.get is called on every injection; the binding's scope decides whether instances are
    // shared.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityMeetingOrderDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityMeetingOrderDetail_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider);
  }
}
