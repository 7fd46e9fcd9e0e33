/*
 * Fills the injectable fields of an ActivityPartyOrderDetail from providers: the BaseActivity
 * injector runs first, then each of the three providers supplies one field. The static create
 * method only forwards its arguments to the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPartyOrderDetail_MembersInjector implements MembersInjector<ActivityPartyOrderDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityPartyOrderDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // Java assert statements run only when assertions are enabled, so otherwise a null provider is
    // stored here and fails only when injectMembers calls it.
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
  public void injectMembers(ActivityPartyOrderDetail instance) {
    // A null instance is rejected explicitly rather than failing inside the supertype injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited BaseActivity fields are filled before the subclass's own fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so each instance receives whatever the provider hands
    // out at that moment.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  /**
   * Takes the same arguments as the constructor and passes them through unchanged.
   */
  public static MembersInjector<ActivityPartyOrderDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityPartyOrderDetail_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider);
  }
}
