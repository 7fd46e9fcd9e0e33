/*
 * Fills the injectable fields of an ActivityPartyOrderConfirm. The BaseActivity injector runs
 * first, and then four fields each get a value from their own Provider on every injectMembers
 * call. Instances come from create or the constructor, which only store the five collaborators.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPartyOrderConfirm_MembersInjector implements MembersInjector<ActivityPartyOrderConfirm> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;

  public ActivityPartyOrderConfirm_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    // These asserts act only when Java assertions are enabled. Otherwise a null argument is stored
    // and shows up as a NullPointerException on the first injectMembers call.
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
  public void injectMembers(ActivityPartyOrderConfirm instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseActivity's fields are filled first, so this class's four assignments come last. Each
    // get() call leaves it to that Provider whether the object is new or shared.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
  }

  /**
   * Static factory equal to calling the constructor, returned under the MembersInjector interface.
   */
  public static MembersInjector<ActivityPartyOrderConfirm> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    return new ActivityPartyOrderConfirm_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider, mSQLPersisterProvider);
  }
}
