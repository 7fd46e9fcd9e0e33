/*
 * Fills the injectable fields of an ActivityPersonIdCardMe. create builds the injector from a
 * BaseActivity injector and two providers. injectMembers first lets the BaseActivity injector fill
 * the inherited fields, then sets mUtilBus and mUtilSecurity from their providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilSecurity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonIdCardMe_MembersInjector implements MembersInjector<ActivityPersonIdCardMe> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilSecurity> mUtilSecurityProvider;

  public ActivityPersonIdCardMe_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilSecurity> mUtilSecurityProvider) {  
    // These null checks run only when Java assertions are enabled. Otherwise a null argument is
    // stored without complaint and fails at its first use in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
  }

  @Override
  public void injectMembers(ActivityPersonIdCardMe instance) {  
    // A null instance is rejected before either injector or provider is touched, so nothing is
    // half-injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled before this class's own two. Each provider's get() is called
    // exactly once per injectMembers call.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilSecurity = mUtilSecurityProvider.get();
  }

  public static MembersInjector<ActivityPersonIdCardMe> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilSecurity> mUtilSecurityProvider) {  
    return new ActivityPersonIdCardMe_MembersInjector(supertypeInjector, mUtilBusProvider, mUtilSecurityProvider);
  }
}
