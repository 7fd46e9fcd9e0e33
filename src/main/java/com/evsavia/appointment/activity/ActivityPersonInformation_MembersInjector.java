/*
 * Fills the injectable fields of an ActivityPersonInformation. The BaseActivity injector sets the
 * inherited fields, then mUtilBitmap and mUtilUseShareProperty are each assigned from their own
 * provider. create is a static factory over the constructor; the injector holds only its three
 * final references and no other state.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBitmap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonInformation_MembersInjector implements MembersInjector<ActivityPersonInformation> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBitmap> mUtilBitmapProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;

  public ActivityPersonInformation_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBitmap> mUtilBitmapProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {  
    // Each assert guards one argument but only when assertions are enabled. Without them, a null
    // provider is kept and throws on its first get().
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBitmapProvider != null;
    this.mUtilBitmapProvider = mUtilBitmapProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(ActivityPersonInformation instance) {  
    // Rejecting null here keeps the supertype injector from receiving a null reference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members come first, then the two fields in declaration order. Each provider's
    // get() runs once per injection.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBitmap = mUtilBitmapProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<ActivityPersonInformation> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBitmap> mUtilBitmapProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {  
    return new ActivityPersonInformation_MembersInjector(supertypeInjector, mUtilBitmapProvider, mUtilUseSharePropertyProvider);
  }
}
