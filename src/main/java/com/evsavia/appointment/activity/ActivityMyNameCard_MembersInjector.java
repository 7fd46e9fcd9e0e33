/*
 * Fills ActivityMyNameCard's two injected fields. injectMembers runs the BaseActivity injector
 * first, then sets mUtilUseShareProperty and mUtilBus from their providers, and a null instance
 * throws. The static create method builds the same object as the constructor, for use when
 * ActivityMyNameCard.inject calls appComponent.inject(this).
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyNameCard_MembersInjector implements MembersInjector<ActivityMyNameCard> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMyNameCard_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // Null checks run only with assertions enabled; without them a null provider fails later, on
    // its first get() call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityMyNameCard instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields come first, then the subclass fields; the two subclass assignments don't depend
    // on each other.
    supertypeInjector.injectMembers(instance);
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    // The same UtilBus instance is used to register in onCreate and to unregister in onDestroy, so
    // the instance set here must stay in place for the activity's lifetime.
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityMyNameCard> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityMyNameCard_MembersInjector(
        supertypeInjector, mUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
