/*
 * Dagger members injector for ActivityChatLuckyMoneyAskMultiple: it runs the BaseActivity injector
 * on the instance, then sets mUtilBus from its provider. create is the static factory that pairs
 * the two dependencies.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatLuckyMoneyAskMultiple_MembersInjector implements MembersInjector<ActivityChatLuckyMoneyAskMultiple> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityChatLuckyMoneyAskMultiple_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityChatLuckyMoneyAskMultiple instance) {  
    // A null instance fails fast with NullPointerException, and the base injector runs before
    // mUtilBus is set so inherited fields are filled first.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityChatLuckyMoneyAskMultiple> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {  
      return new ActivityChatLuckyMoneyAskMultiple_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
