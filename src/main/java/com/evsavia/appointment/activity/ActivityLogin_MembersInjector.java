/*
 * Dagger members injector for ActivityLogin. It keeps the BaseActivity injector plus six
 * providers, and on each injection fills the base-class members and then the six fields, in a
 * fixed order. Each field comes from its own provider at injection time: pattern matcher,
 * environment, security, bus, the Tencent SDK's IWXAPI, and the SQL persister. create is a static
 * factory that forwards its arguments to the constructor in the same order.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilSecurity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLogin_MembersInjector implements MembersInjector<ActivityLogin> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<IWXAPI> mWXAPIProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;

  public ActivityLogin_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<IWXAPI> mWXAPIProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {  
    // These asserts take effect only when assertions are enabled; with them off, null providers
    // are accepted here.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilPatternMatcherProvider != null;
    this.mUtilPatternMatcherProvider = mUtilPatternMatcherProvider;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mWXAPIProvider != null;
    this.mWXAPIProvider = mWXAPIProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
  }

  @Override
  public void injectMembers(ActivityLogin instance) {  
    // This check always runs, so a null activity fails immediately rather than partway through.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members come first, before the login-specific fields.
    supertypeInjector.injectMembers(instance);
    // A new get() happens on every injectMembers call. Sharing depends on each provider's binding.
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mWXAPI = mWXAPIProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
  }

  public static MembersInjector<ActivityLogin> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<IWXAPI> mWXAPIProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {  
    // Each provider has a distinct generic type, so passing them in the wrong order would not
    // compile.
    return new ActivityLogin_MembersInjector(supertypeInjector, mUtilPatternMatcherProvider, mUtilEnvironmentProvider, mUtilSecurityProvider, mUtilBusProvider, mWXAPIProvider, mSQLPersisterProvider);
  }
}
