/*
 * A Dagger members injector for ActivityLuckyRecharge. injectMembers runs the BaseActivity
 * injector first and then fills mUtilBus and mUtilTextSpan from their providers; create is a
 * static factory for the same constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLuckyRecharge_MembersInjector
    implements MembersInjector<ActivityLuckyRecharge> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public ActivityLuckyRecharge_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {  
    // These checks run only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, on injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivityLuckyRecharge instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Calls get() on each injection, so whether instances are shared depends on how each provider
    // is bound.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  public static MembersInjector<ActivityLuckyRecharge> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    return new ActivityLuckyRecharge_MembersInjector(
        supertypeInjector, mUtilBusProvider, mUtilTextSpanProvider);
  }
}
