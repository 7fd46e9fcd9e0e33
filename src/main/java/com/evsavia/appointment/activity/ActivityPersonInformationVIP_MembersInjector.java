/*
 * Injects an ActivityPersonInformationVIP by first delegating inherited fields to the BaseActivity
 * injector and then assigning mUtilBitmap from its provider. create wraps the constructor as a
 * static factory.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBitmap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonInformationVIP_MembersInjector implements MembersInjector<ActivityPersonInformationVIP> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBitmap> mUtilBitmapProvider;

  public ActivityPersonInformationVIP_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBitmap> mUtilBitmapProvider) {  
    // Assertions are off unless enabled at runtime, so in that case a null argument passes through
    // the constructor unchecked.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBitmapProvider != null;
    this.mUtilBitmapProvider = mUtilBitmapProvider;
  }

  @Override
  public void injectMembers(ActivityPersonInformationVIP instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The order matters: base-class members are injected first, and the provider is asked for one
    // UtilBitmap per call.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBitmap = mUtilBitmapProvider.get();
  }

  public static MembersInjector<ActivityPersonInformationVIP> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBitmap> mUtilBitmapProvider) {  
    return new ActivityPersonInformationVIP_MembersInjector(supertypeInjector, mUtilBitmapProvider);
  }
}
