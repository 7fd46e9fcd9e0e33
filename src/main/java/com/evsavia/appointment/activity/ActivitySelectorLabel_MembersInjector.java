/*
 * Fills the injected field of ActivitySelectorLabel. injectMembers first lets the BaseActivity
 * injector fill the inherited fields, then sets mUtilTextSpan from its provider, with one get call
 * per injection. The constructor's asserts check both collaborators only when assertions are
 * enabled. create is a static factory for the same object.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySelectorLabel_MembersInjector implements MembersInjector<ActivitySelectorLabel> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public ActivitySelectorLabel_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivitySelectorLabel instance) {
    // A null instance fails at once with NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  public static MembersInjector<ActivitySelectorLabel> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {  
    return new ActivitySelectorLabel_MembersInjector(supertypeInjector, mUtilTextSpanProvider);
  }
}
