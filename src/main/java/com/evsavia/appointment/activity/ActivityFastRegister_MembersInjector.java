/*
 * Fills the @Inject fields of ActivityFastRegister in Dagger's MembersInjector form.
 * BaseActivity's members are injected first through the supertype injector, then each of the three
 * fields is set from its own Provider. create is a static factory that only calls the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFastRegister_MembersInjector implements
    MembersInjector<ActivityFastRegister> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;

  public ActivityFastRegister_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilSecurity> mUtilSecurityProvider) {
    // These asserts check for null only when Java assertions are enabled; otherwise a null is
    // stored and fails later, in injectMembers.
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
  public void injectMembers(ActivityFastRegister instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector runs first so base-class fields are set before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // get() is called once per provider on each injection; whether it returns a shared or a new
    // object depends on how that provider is scoped.
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
  }

  public static MembersInjector<ActivityFastRegister> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilSecurity> mUtilSecurityProvider) {
    return new ActivityFastRegister_MembersInjector(supertypeInjector,
        mUtilPatternMatcherProvider, mUtilEnvironmentProvider, mUtilSecurityProvider);
  }
}
