/*
 * Fills the injected fields of ActivityMyAttention. The BaseActivity injector runs first, then the
 * shared-property utility and event bus are each taken from their Provider. The static create
 * factory only wraps the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyAttention_MembersInjector
    implements MembersInjector<ActivityMyAttention> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMyAttention_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These asserts check only when assertions are enabled; with them off, a null provider is
    // stored and fails later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityMyAttention instance) {
    // A null instance fails before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are injected before mMyUtilUseShareProperty and mUtilBus.
    supertypeInjector.injectMembers(instance);
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityMyAttention> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityMyAttention_MembersInjector(
        supertypeInjector, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
