/*
 * Dagger members injector for ActivitySpecialDetail. It runs the BaseActivity injector, then
 * assigns mUtilExternalStore from its provider on each injectMembers call.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilExternalStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySpecialDetail_MembersInjector implements MembersInjector<ActivitySpecialDetail>{
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilExternalStore> mUtilExternalStoreProvider;

  public ActivitySpecialDetail_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<MyUtilExternalStore> mUtilExternalStoreProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    // Runs only with JVM assertions enabled.
    assert mUtilExternalStoreProvider != null;
    this.mUtilExternalStoreProvider = mUtilExternalStoreProvider;
  }

  @Override
  public void injectMembers(ActivitySpecialDetail instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled before the subclass field.
    supertypeInjector.injectMembers(instance);
    instance.mUtilExternalStore = mUtilExternalStoreProvider.get();
  }

  public static MembersInjector<ActivitySpecialDetail> create(MembersInjector<BaseActivity> supertypeInjector, Provider<MyUtilExternalStore> mUtilExternalStoreProvider) {  
      return new ActivitySpecialDetail_MembersInjector(supertypeInjector, mUtilExternalStoreProvider);
  }
}
