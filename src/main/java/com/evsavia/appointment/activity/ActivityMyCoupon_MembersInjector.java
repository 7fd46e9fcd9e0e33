/*
 * Fills the two injected fields of ActivityMyCoupon, mUtilUseShareProperty and mUtilBus.
 * injectMembers runs the BaseActivity injector first, then writes a value from each provider
 * straight into the fields, so those fields must stay visible within the package. A null instance
 * raises NullPointerException before anything is injected.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyCoupon_MembersInjector implements MembersInjector<ActivityMyCoupon> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMyCoupon_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null argument is stored
    // silently.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;  
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;  
  }

  @Override
  public void injectMembers(ActivityMyCoupon instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Inherited fields are injected before this class's own, so they are already set when the two
    // fields below are assigned.
    supertypeInjector.injectMembers(instance);  
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory that builds the injector from the same three arguments as the constructor.
   */
  public static MembersInjector<ActivityMyCoupon> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    return new ActivityMyCoupon_MembersInjector(
        supertypeInjector, mUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
