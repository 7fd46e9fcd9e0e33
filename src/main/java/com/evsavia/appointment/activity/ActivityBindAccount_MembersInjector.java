/*
 * Fills the @Inject fields of ActivityBindAccount. BaseActivity's fields are injected first
 * through the supertype injector, and then the three utility fields are taken from their
 * providers. create is the static factory that builds the injector from those four dependencies.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityBindAccount_MembersInjector implements MembersInjector<ActivityBindAccount> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;

  public ActivityBindAccount_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilSecurity> mUtilSecurityProvider) {  
    // These checks only run when JVM assertions are on; otherwise a null provider fails later
    // inside injectMembers.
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
  public void injectMembers(ActivityBindAccount instance) {  
    // A null target fails fast here, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class is filled first, so its members are ready before this class's fields are set.
    supertypeInjector.injectMembers(instance);  
    // Each injection calls get() again, so whether instances are shared depends on how the
    // providers are scoped.
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
  }

  public static MembersInjector<ActivityBindAccount> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilSecurity> mUtilSecurityProvider) {  
    return new ActivityBindAccount_MembersInjector(
        supertypeInjector,
        mUtilPatternMatcherProvider,
        mUtilEnvironmentProvider,
        mUtilSecurityProvider);
  }

}
