/*
 * Injects an ActivityPersonInformationMeVIP. injectMembers has the BaseActivity injector fill the
 * inherited fields, then sets mUtilBitmap from its provider. create is a static factory that takes
 * the same two arguments as the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBitmap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonInformationMeVIP_MembersInjector implements MembersInjector<ActivityPersonInformationMeVIP> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBitmap> mUtilBitmapProvider;

  public ActivityPersonInformationMeVIP_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBitmap> mUtilBitmapProvider) {  
    // The asserts check only with assertions enabled, so a null argument is otherwise accepted
    // here and only fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBitmapProvider != null;
    this.mUtilBitmapProvider = mUtilBitmapProvider;
  }

  @Override
  public void injectMembers(ActivityPersonInformationMeVIP instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype goes first, so BaseActivity's fields are set before mUtilBitmap is assigned
    // from a single get() call.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBitmap = mUtilBitmapProvider.get();
  }

  public static MembersInjector<ActivityPersonInformationMeVIP> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBitmap> mUtilBitmapProvider) {  
    return new ActivityPersonInformationMeVIP_MembersInjector(supertypeInjector, mUtilBitmapProvider);
  }
}
