/*
 * Fills the injectable fields of ActivityPartyOrderConfirmInvite. The constructor or create stores
 * the BaseActivity injector and one Provider per field. injectMembers first runs the BaseActivity
 * injector, then assigns the text-span helper, date helper, JSON serializer and SQL persister from
 * their providers, asking each provider again on every call.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPartyOrderConfirmInvite_MembersInjector
    implements MembersInjector<ActivityPartyOrderConfirmInvite> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  /**
   * The mUtilDateTime field is served by a MyUtilDateTime provider, so the field must accept a
   * MyUtilDateTime.
   */
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;

  public ActivityPartyOrderConfirmInvite_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    // Active only with Java assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException during injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
  }

  @Override
  public void injectMembers(ActivityPartyOrderConfirmInvite instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields first, then the four fields of this class.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
  }

  /**
   * Static factory mirroring the constructor's arguments.
   */
  public static MembersInjector<ActivityPartyOrderConfirmInvite> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    return new ActivityPartyOrderConfirmInvite_MembersInjector(
        supertypeInjector,
        mUtilTextSpanProvider,
        mUtilDateTimeProvider,
        mJSONSerializerProvider,
        mSQLPersisterProvider);
  }
}
