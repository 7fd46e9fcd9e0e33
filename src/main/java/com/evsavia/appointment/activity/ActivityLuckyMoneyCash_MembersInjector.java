/*
 * Fills in the injected fields of an ActivityLuckyMoneyCash. injectMembers first runs the
 * BaseActivity injector on the instance, then sets mUtilBus and mUtilTextSpan by calling get on
 * their providers each time it injects. create is a static factory that passes its arguments to
 * the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLuckyMoneyCash_MembersInjector
    implements MembersInjector<ActivityLuckyMoneyCash> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public ActivityLuckyMoneyCash_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    // These asserts check only when assertions are enabled; otherwise a null provider fails later,
    // when injectMembers calls get on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivityLuckyMoneyCash instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  public static MembersInjector<ActivityLuckyMoneyCash> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    return new ActivityLuckyMoneyCash_MembersInjector(
        supertypeInjector, mUtilBusProvider, mUtilTextSpanProvider);
  }
}
