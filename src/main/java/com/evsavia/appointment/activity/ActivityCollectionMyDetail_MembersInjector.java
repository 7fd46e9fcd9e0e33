/*
 * Dagger members injector that fills the two @Inject fields of ActivityCollectionMyDetail. create
 * builds it from the BaseActivity injector and two providers. The constructor asserts that each
 * argument is non-null, which is checked only when assertions are enabled. injectMembers first
 * runs the BaseActivity injection, then assigns each field from its provider's get().
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityCollectionMyDetail_MembersInjector implements MembersInjector<ActivityCollectionMyDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityCollectionMyDetail_MembersInjector(
    MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override 
  public void injectMembers(ActivityCollectionMyDetail instance) {
    // A null instance fails immediately with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityCollectionMyDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    return new ActivityCollectionMyDetail_MembersInjector(supertypeInjector, mUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
