/*
 * Dagger members injector for the tag-picking activity, which fills its fields after construction.
 * injectMembers first runs the BaseActivity injector and then sets mUtilTextSpan from its
 * provider, and create is the factory for the graph.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPerfectAccountLabel_MembersInjector implements MembersInjector<ActivityPerfectAccountLabel> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public ActivityPerfectAccountLabel_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilTextSpan> mUtilTextSpanProvider) {  
    // Java assertions run only when assertions are enabled, so a null argument can otherwise pass
    // through silently.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivityPerfectAccountLabel instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are injected first, before the subclass field is set.
    supertypeInjector.injectMembers(instance);
    // Calls the provider on every injection, so the scoping of UtilTextSpan decides whether
    // instances are shared.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  public static MembersInjector<ActivityPerfectAccountLabel> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilTextSpan> mUtilTextSpanProvider) {      
      return new ActivityPerfectAccountLabel_MembersInjector(supertypeInjector, mUtilTextSpanProvider);
  }
}
