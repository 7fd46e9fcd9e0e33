/*
 * Fills ActivityAccountVerify's injected field. injectMembers first applies the BaseActivity
 * injector to the instance, then sets mUtilTextSpan from its provider. create builds the injector
 * from the two dependencies, which the constructor checks only through assertions, so the checks
 * run only when assertions are enabled.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAccountVerify_MembersInjector
    implements MembersInjector<ActivityAccountVerify> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilTextSpan> mUtilTextSpanProvider;

  public ActivityAccountVerify_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilTextSpan> mUtilTextSpanProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivityAccountVerify instance) {
    // A null instance fails here, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  public static MembersInjector<ActivityAccountVerify> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilTextSpan> mUtilTextSpanProvider) {
    return new ActivityAccountVerify_MembersInjector(supertypeInjector, mUtilTextSpanProvider);
  }
}
