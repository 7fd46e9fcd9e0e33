/*
 * Dagger MembersInjector for ActivityForgetPassword. It injects the BaseActivity members first,
 * then sets mUtilPatternMatcher from its provider. create is the static factory that builds one
 * from the supertype injector and that provider.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityForgetPassword_MembersInjector implements MembersInjector<ActivityForgetPassword> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;

  public ActivityForgetPassword_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, 
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider) {
    // These asserts only take effect when assertions are enabled; otherwise a null is kept and
    // fails when injectMembers uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilPatternMatcherProvider != null;
    this.mUtilPatternMatcherProvider = mUtilPatternMatcherProvider;
  }

  @Override
  public void injectMembers(ActivityForgetPassword instance) {
    // A null instance throws before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Injecting the base class first keeps its fields ready before this subclass field is set.
    supertypeInjector.injectMembers(instance);
    // Each call to injectMembers asks the provider again; whether the result is shared depends on
    // that provider.
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
  }

  public static MembersInjector<ActivityForgetPassword> create(
      MembersInjector<BaseActivity> supertypeInjector, 
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider) {  
      return new ActivityForgetPassword_MembersInjector(supertypeInjector, mUtilPatternMatcherProvider);
  }
}
