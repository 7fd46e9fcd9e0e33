/*
 * Dagger members injector for ActivityInviteFriend. It holds the injector for BaseActivity plus
 * one provider per field. On each injection it fills the base-class members first and then assigns
 * the two subclass fields from their providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityInviteFriend_MembersInjector implements MembersInjector<ActivityInviteFriend> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityInviteFriend_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later on get().
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityInviteFriend instance) {  
    // An explicit check, unlike the asserts, so it always applies.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are filled before the subclass fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection; whether that yields a shared or a new instance depends
    // on how the provider is bound.
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityInviteFriend> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    return new ActivityInviteFriend_MembersInjector(supertypeInjector, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
