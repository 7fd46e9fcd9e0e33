/*
 * Dagger members injector for ActivityGroupSendingHelper: injectMembers runs the base-class
 * injector first and then sets mUtilBus from its provider, and create builds an instance from
 * both.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityGroupSendingHelper_MembersInjector implements MembersInjector<ActivityGroupSendingHelper> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityGroupSendingHelper_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {  
    // The assertions only run when assertions are enabled; otherwise null arguments are stored as
    // given.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityGroupSendingHelper instance) {
    // A null target is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class fields are filled before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityGroupSendingHelper> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {  
      return new ActivityGroupSendingHelper_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
