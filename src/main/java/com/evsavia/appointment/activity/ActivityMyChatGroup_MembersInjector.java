/*
 * Dagger members injector for ActivityMyChatGroup: it injects BaseActivity's fields through the
 * supertype injector first, then sets mUtilBus from its provider, and create builds one from the
 * two dependencies.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyChatGroup_MembersInjector implements MembersInjector<ActivityMyChatGroup> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMyChatGroup_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityMyChatGroup instance) {
    // A null instance fails at once with a NullPointerException, before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class is injected before this class's own field, so BaseActivity's fields are set
    // first.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityMyChatGroup> create(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    return new ActivityMyChatGroup_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
