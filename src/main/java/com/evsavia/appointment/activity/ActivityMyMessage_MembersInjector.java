/*
 * Fills ActivityMyMessage's two injected fields. injectMembers first runs the BaseActivity
 * injector, then sets mMyUtilUseShareProperty and mUtilBus from their providers; create is a
 * static factory for the same constructor. It is used through ActivityMyMessage.inject, where
 * appComponent.inject(this) leads here.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyMessage_MembersInjector implements MembersInjector<ActivityMyMessage> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMyMessage_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // The asserts only run when assertions are enabled; otherwise a null provider shows up later
    // as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityMyMessage instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are set first, so any subclass code that relies on them after
    // injection finds them filled.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() again, so whether activities share one instance depends on how
    // the provider is scoped.
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityMyMessage> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityMyMessage_MembersInjector(
        supertypeInjector, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
