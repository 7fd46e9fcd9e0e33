/*
 * Dagger members injector for ActivityRegister. It first runs the BaseActivity injector for the
 * inherited fields, then sets this class's three @Inject fields, calling get() on each provider
 * once per injection.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityRegister_MembersInjector implements MembersInjector<ActivityRegister> {
  /**
   * Fills the superclass's fields; it runs before this class's own fields are set.
   */
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;

  public ActivityRegister_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilPatternMatcher> mUtilPatternMatcherProvider, Provider<UtilEnvironment> mUtilEnvironmentProvider, Provider<UtilSecurity> mUtilSecurityProvider) {  
    // These asserts check the arguments only when assertions are enabled; otherwise a null
    // provider fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilPatternMatcherProvider != null;
    this.mUtilPatternMatcherProvider = mUtilPatternMatcherProvider;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
  }

  @Override
  public void injectMembers(ActivityRegister instance) {
    // A null instance is rejected with an explicit message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
  }

  /**
   * Static factory that only forwards its arguments to the constructor.
   */
  public static MembersInjector<ActivityRegister> create(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilPatternMatcher> mUtilPatternMatcherProvider, Provider<UtilEnvironment> mUtilEnvironmentProvider, Provider<UtilSecurity> mUtilSecurityProvider) {  
      return new ActivityRegister_MembersInjector(supertypeInjector, mUtilPatternMatcherProvider, mUtilEnvironmentProvider, mUtilSecurityProvider);
  }
}
