/*
 * Dagger members injector for the activity. injectMembers runs the BaseActivity injector first and
 * then sets the three @Inject fields from their providers; create is the static factory.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPartyOrderDetailInvite_MembersInjector implements MembersInjector<ActivityPartyOrderDetailInvite> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final Provider<UtilTextSpan> mUtilTextSpanProvider;
    private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityPartyOrderDetailInvite_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilTextSpan> mUtilTextSpanProvider, Provider<MyUtilDateTime> mUtilDateTimeProvider, Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These assertions run only when assertions are enabled. With them off, a null argument is
    // stored as is.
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
  public void injectMembers(ActivityPartyOrderDetailInvite instance) {  
    // A null instance is always rejected, whether or not assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are injected before the activity's own fields, and get() is called once
    // per field on every injection.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityPartyOrderDetailInvite> create(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilTextSpan> mUtilTextSpanProvider, Provider<MyUtilDateTime> mUtilDateTimeProvider, Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityPartyOrderDetailInvite_MembersInjector(supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider);
  }
}
