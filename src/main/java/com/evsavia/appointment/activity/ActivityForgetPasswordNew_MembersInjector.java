/*
 * Dagger MembersInjector for ActivityForgetPasswordNew. It runs the BaseActivity injector first,
 * then sets mUtilSecurity from its provider. create is the static factory that builds one from
 * those two dependencies.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilSecurity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityForgetPasswordNew_MembersInjector implements MembersInjector<ActivityForgetPasswordNew> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilSecurity> mUtilSecurityProvider;

  public ActivityForgetPasswordNew_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, 
      Provider<UtilSecurity> mUtilSecurityProvider) {
    // These asserts only take effect when assertions are enabled; otherwise a null is stored and
    // fails on first use.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
  }

  @Override
  public void injectMembers(ActivityForgetPasswordNew instance) {
    // A null instance throws before either injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass members are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    // get() is called once per injection; whether each call yields a new or a shared UtilSecurity
    // depends on the provider.
    instance.mUtilSecurity = mUtilSecurityProvider.get();
  }

  public static MembersInjector<ActivityForgetPasswordNew> create(
      MembersInjector<BaseActivity> supertypeInjector, 
      Provider<UtilSecurity> mUtilSecurityProvider) {  
      return new ActivityForgetPasswordNew_MembersInjector(supertypeInjector, mUtilSecurityProvider);
  }
}
