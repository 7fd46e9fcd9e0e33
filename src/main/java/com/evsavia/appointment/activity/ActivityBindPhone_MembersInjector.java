/*
 * Dagger members injector for ActivityBindPhone. It runs the BaseActivity injector first, then
 * assigns each of the four @Inject fields from its own provider. Instances are built through the
 * static create method.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityBindPhone_MembersInjector implements MembersInjector<ActivityBindPhone> {
  /**
   * Fills the fields declared in BaseActivity, so the base class is populated before this class's
   * own fields.
   */
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityBindPhone_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider, Provider<UtilSecurity> mUtilSecurityProvider, Provider<UtilBus> mUtilBusProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider shows up
    // as a NullPointerException inside injectMembers.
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
  }

  @Override public void injectMembers(ActivityBindPhone instance) {
    // A null activity fails at once with an explicit message, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The providers are asked again on every call, so whether two activities share an instance
    // depends on each provider's scope.
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory that takes the same five arguments as the constructor, in the same order.
   */
  public static MembersInjector<ActivityBindPhone> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider, Provider<UtilSecurity> mUtilSecurityProvider, Provider<UtilBus> mUtilBusProvider) {  
    return new ActivityBindPhone_MembersInjector(supertypeInjector, mUtilPatternMatcherProvider, mUtilEnvironmentProvider, mUtilSecurityProvider, mUtilBusProvider);
  }
}
