/*
 * Dagger members injector for ActivityChatOperation: injectMembers first runs the BaseActivity
 * injector on the instance, then sets mUtilBus from its provider.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatOperation_MembersInjector implements MembersInjector<ActivityChatOperation> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityChatOperation_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    // These asserts run only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityChatOperation instance) {
    // A null instance is rejected with an exception before either injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityChatOperation> create(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    return new ActivityChatOperation_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
