/*
 * Fills the dependency fields of an ActivityPartyClubDetail in one pass. injectMembers first hands
 * the instance to the BaseActivity injector, then sets five fields, each from its own Provider.
 * The providers are captured once, through the constructor or the static create factory. They are
 * read again on every injectMembers call, so whether two activities share an object is decided by
 * each provider.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPartyClubDetail_MembersInjector implements MembersInjector<ActivityPartyClubDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<UtilDateTime> mUtilDateTimeProvider;
  private final Provider<MySQLPersister> mMySQLPersisterProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;

  public ActivityPartyClubDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<MySQLPersister> mMySQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider) {  
    // These asserts only run when the JVM has assertions enabled. Otherwise a null provider is
    // stored and throws a NullPointerException later, at its get() call in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;  
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;  
    assert mMySQLPersisterProvider != null;
    this.mMySQLPersisterProvider = mMySQLPersisterProvider;  
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;  
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
  }

  @Override
  public void injectMembers(ActivityPartyClubDetail instance) {    
    // A null activity is rejected before any provider is consulted, so nothing is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set before this class's own fields, so the subclass fields are filled
    // on an instance whose BaseActivity part is already injected.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();    
    instance.mUtilDateTime = mUtilDateTimeProvider.get();    
    instance.mMySQLPersister = mMySQLPersisterProvider.get();    
    instance.mJSONSerializer = mJSONSerializerProvider.get();    
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();  
  }

  /**
   * Static factory that only forwards to the constructor, so the same assert checks apply.
   */
  public static MembersInjector<ActivityPartyClubDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<MySQLPersister> mMySQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider) {  
    return new ActivityPartyClubDetail_MembersInjector(
        supertypeInjector,
        mUtilTextSpanProvider,
        mUtilDateTimeProvider,
        mMySQLPersisterProvider,
        mJSONSerializerProvider,
        mUtilEnvironmentProvider);
  }
}
