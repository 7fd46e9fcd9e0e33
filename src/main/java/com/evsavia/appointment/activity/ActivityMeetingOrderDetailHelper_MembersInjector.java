/*
 * Fills an ActivityMeetingOrderDetailHelper's injected fields for Dagger. injectMembers first
 * hands the instance to the BaseActivity injector, then sets the three fields from their
 * providers. The constructor and the static create factory take the same four dependencies, and
 * the constructor's non-null checks use assert, so they run only when JVM assertions are enabled.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMeetingOrderDetailHelper_MembersInjector
    implements MembersInjector<ActivityMeetingOrderDetailHelper> {
  /**
   * Injects the base-class fields, and runs before this class's own fields are set.
   */
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityMeetingOrderDetailHelper_MembersInjector(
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
  public void injectMembers(ActivityMeetingOrderDetailHelper instance) {
    // A null instance fails at once with an explicit NullPointerException, before any injector
    // runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each injection asks the providers again; whether the same object comes back depends on the
    // binding's scope.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityMeetingOrderDetailHelper> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityMeetingOrderDetailHelper_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider);
  }
}
