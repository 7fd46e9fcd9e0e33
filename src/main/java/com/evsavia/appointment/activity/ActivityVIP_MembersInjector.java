/*
 * Fills the three injectable fields of an ActivityVIP (mUtilDataTime, mMyUtilUseShareProperty and
 * mUtilBus) from Providers handed to the constructor or to the static create factory.
 * injectMembers rejects a null target, runs the BaseActivity injector and only then sets these
 * fields, so a subclass field is never assigned before the inherited ones.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilDateTime;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityVIP_MembersInjector implements MembersInjector<ActivityVIP> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilDateTime> mUtilDataTimeProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityVIP_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilDateTime> mUtilDataTimeProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilDataTimeProvider != null;
    this.mUtilDataTimeProvider = mUtilDataTimeProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityVIP instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector must run first; if it throws, none of the three fields below is assigned.
    supertypeInjector.injectMembers(instance);
    instance.mUtilDataTime = mUtilDataTimeProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory equal to the constructor; it adds no checks beyond the constructor's asserts.
   */
  public static MembersInjector<ActivityVIP> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilDateTime> mUtilDataTimeProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityVIP_MembersInjector(
        supertypeInjector, mUtilDataTimeProvider, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
