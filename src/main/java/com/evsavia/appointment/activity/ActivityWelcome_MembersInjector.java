/*
 * Fills the six @Inject fields of ActivityWelcome from Providers supplied to the constructor or to
 * the static create factory. injectMembers rejects a null target with a NullPointerException, runs
 * the BaseActivity injector first so inherited fields are ready, then calls get() on each provider
 * once per injection and assigns the result. Each field takes its value only from the provider of
 * its own type, so the assignment order differs from the parameter order without mixing values.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityWelcome_MembersInjector
    implements MembersInjector<ActivityWelcome> {
  /**
   * Handles the fields declared in BaseActivity, which this class does not assign itself.
   */
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;

  public ActivityWelcome_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<MySQLPersister> mSQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider) {
    // Each assert runs only when Java assertions are enabled; with them off a null provider is
    // accepted here and shows up as a NullPointerException on the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    assert mUtilPatternMatcherProvider != null;
    this.mUtilPatternMatcherProvider = mUtilPatternMatcherProvider;
  }

  @Override
  public void injectMembers(ActivityWelcome instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields come first; if this throws, all six fields below stay unset.
    supertypeInjector.injectMembers(instance);
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
  }

  /**
   * Takes the same seven arguments in the same order as the constructor and forwards them
   * unchanged.
   */
  public static MembersInjector<ActivityWelcome> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<MySQLPersister> mSQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider) {
    return new ActivityWelcome_MembersInjector(
        supertypeInjector,
        mUtilUseSharePropertyProvider,
        mUtilSecurityProvider,
        mSQLPersisterProvider,
        mJSONSerializerProvider,
        mUtilEnvironmentProvider,
        mUtilPatternMatcherProvider);
  }
}
