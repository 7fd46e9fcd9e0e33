/*
 * Dagger members injector that fills the @Inject fields of ActivityExchangeDetail. It first runs
 * the BaseActivity injector, then assigns five fields, each from its own provider. The create
 * factory builds it from the supertype injector and those providers. Every call to injectMembers
 * asks each provider again, so whether instances are shared depends on the providers' scoping.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityExchangeDetail_MembersInjector implements MembersInjector<ActivityExchangeDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<UtilDateTime> mUtilDateTimeProvider;
  private final Provider<MySQLPersister> mMySQLPersisterProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;

  public ActivityExchangeDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<MySQLPersister> mMySQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider) {  
    // These null checks work only when Java assertions are enabled. Otherwise null providers are
    // accepted here and fail later, at injection.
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
  public void injectMembers(ActivityExchangeDetail instance) {
    // A null target is rejected with a clear message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseActivity's fields are injected first, so the superclass state is in place before the
    // subclass fields are set.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mMySQLPersister = mMySQLPersisterProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
  }

  public static MembersInjector<ActivityExchangeDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<MySQLPersister> mMySQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider) {  
      // This factory is the only construction path used by the generated component code, and it
      // takes the providers in the same order as the constructor.
      return new ActivityExchangeDetail_MembersInjector(supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mMySQLPersisterProvider, mJSONSerializerProvider, mUtilEnvironmentProvider);
  }
}
