/*
 * Dagger members injector for ActivityInitializing. It is built from the base-class injector and
 * one provider per @Inject field, and injectMembers runs the base injection first, then assigns
 * each field from its provider's get().
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilSecurity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.model.SQLPersister;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityInitializing_MembersInjector implements MembersInjector<ActivityInitializing> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mSharePropertyProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<SQLPersister> mSQLPersisterProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;
  private final Provider<IWXAPI> apiProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;

  public ActivityInitializing_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mSharePropertyProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<SQLPersister> mSQLPersisterProvider,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<IWXAPI> apiProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    // These assertions run only when Java assertions are enabled; otherwise null arguments are
    // stored without a check.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mSharePropertyProvider != null;
    this.mSharePropertyProvider = mSharePropertyProvider;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivityInitializing instance) {
    // A null instance fails at once, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.mShareProperty = mSharePropertyProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    // ActivityInitializing later overwrites this field with its own SQLPersister in
    // initializingData and CleanAutoLoginStatus.
    instance.mSQLPersister = mSQLPersisterProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
    instance.api = apiProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
  }

  /**
   * Static factory that returns a new injector built from exactly the given arguments.
   */
  public static MembersInjector<ActivityInitializing> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mSharePropertyProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<SQLPersister> mSQLPersisterProvider,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<IWXAPI> apiProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    return new ActivityInitializing_MembersInjector(supertypeInjector, mSharePropertyProvider, mUtilEnvironmentProvider, mSQLPersisterProvider, mUtilSecurityProvider, apiProvider, mUtilImageLoaderProvider);
  }
}
